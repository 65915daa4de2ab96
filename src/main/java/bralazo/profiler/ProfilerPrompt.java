package bralazo.profiler;

import bralazo.library.PromptManager;
import bralazo.library.PromptPrinter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Forwards the profiled process's output to a printer, or to the console when none is set.
 */
public class ProfilerPrompt extends Thread implements PromptManager {
	
	private InputStream stdOut = null;
	private InputStream stdErr = null;
	private PromptPrinter printer = null;

	public ProfilerPrompt(PromptPrinter printer) {
		this.printer = printer;
	}
	
	public synchronized void setPrinter(PromptPrinter printer) {
		this.printer = printer;
	}
	
	/**
	 * Has no effect; this prompt never writes to the process.
	 */
	public synchronized void setStdIn(OutputStream stdIn) {
		
	}
	
	public synchronized void setStdOut(InputStream stdOut) {
		this.stdOut = stdOut;
	}
	
	public synchronized void setStdErr(InputStream stdErr) {
		this.stdErr= stdErr;
	}
	
	public synchronized void run() {
		
		BufferedReader bStdOut = new BufferedReader(new InputStreamReader(stdOut));
		BufferedReader bStdErr = new BufferedReader(new InputStreamReader(stdErr));
		String out = null;
		String err = null;
		
		try {
			
			if(printer == null) {
				
				// The short-circuit reads stderr only after stdout has ended, so err keeps its
				// last value and may be printed again; errors stay unread while stdout is open.
				while((out = bStdOut.readLine()) != null || (err = bStdErr.readLine()) != null) {
					if(out != null) {
						System.out.println(out);
					}
					if(err != null) {
						System.err.println(err);
					}
				}
				
			} else {
				
				while((out = bStdOut.readLine()) != null || (err = bStdErr.readLine()) != null) {
					if(out != null) {
						// The second argument marks the stream: 1 for standard output, -1 for
						// standard error.
						printer.println(out, 1);
					}
					if(err != null) {
						printer.println(err, -1);
					}
				}
				
			}
			
		} catch(IOException e) {
			
		}
		
	}
	
	
}
