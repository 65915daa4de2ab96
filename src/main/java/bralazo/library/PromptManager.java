package bralazo.library;

import java.io.InputStream;
import java.io.OutputStream;

/** 
 * Prompt manager sets standard streams and prompt printer for prompt.
 *
 */
public interface PromptManager {
    /** 
     * Sets standard In stream that is used by prompt.
     * @param stdIn OutputStream used by its concrete class.
     */
    public void setStdIn(OutputStream stdIn);
    /**
     * Sets standard Out stream that is used by prompt.
     * @param stdOut InputStream used by its concrete class.
     */
    public void setStdOut(InputStream stdOut);
    /**
     * Sets standard Error stream that is used by prompt.
     * @param stdError InputStream used by its concrete class.
     */
    public void setStdErr(InputStream stdError);
    /**
     * Sets prompt printer to print prompt messages.
     * prompt printer is a printer that prints stdin, stdout and stderr messages.
     * @param printer printer that can be used by prompt.
     */
    public void setPrinter(PromptPrinter printer);
}
