package bralazo.library;

/** 
 * Prompt printer that prints out standard in out and error.
 *
 */
public interface PromptPrinter {
	/**
	 * The type argument of println; the canvas paints STD_ERROR lines in red and all others in
	 * black.
	 */
	public final static int STD_OUT = 1;
	public final static int STD_ERROR = -1;
	public final static int STD_IN = 0;
	
	public void println(String s, int type);
	public void clear();
}
