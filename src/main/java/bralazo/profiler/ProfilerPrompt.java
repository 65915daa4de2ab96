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
		final BufferedReader bStdErr = new BufferedReader(new InputStreamReader(stdErr));
		String out = null;
		
		// Standard error is read on a thread of its own while standard output is read here, so
		// neither pipe fills up and stops the process while the other is waited on.
		Thread errReader = new Thread() {
			public void run() {
				String err = null;
				try {
					while((err = bStdErr.readLine()) != null) {
						if(printer == null) {
							System.err.println(err);
						} else {
							// Both readers print, one line at a time.
							synchronized(printer) {
								printer.println(err, PromptPrinter.STD_ERROR);
							}
						}
					}
				} catch(IOException e) {
					
				}
			}
		};
		errReader.start();
		
		try {
			
			if(printer == null) {
				
				while((out = bStdOut.readLine()) != null) {
					System.out.println(out);
				}
				
			} else {
				
				while((out = bStdOut.readLine()) != null) {
					// The second argument marks the stream: STD_OUT for standard output,
					// STD_ERROR for standard error.
					synchronized(printer) {
						printer.println(out, PromptPrinter.STD_OUT);
					}
				}
				
			}
			errReader.join();
			
		} catch(IOException e) {
			
		} catch(InterruptedException e) {
			
		}
		
	}
	
	
}
