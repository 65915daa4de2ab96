/*
 * Runs Profiler.profile on its own thread with the settings given to the constructor and keeps the
 * returned log files. Afterwards it tells each registered ThreadEndListener, in the order they
 * were added. A ProfilerException is shown in an error dialog and leaves the log file list null,
 * so listeners should check getLogfiles for null. Listeners are called on this thread once
 * profiling has ended, whether it worked or failed.
 */
package bralazo.profiler;

import bralazo.library.PromptManager;
import bralazo.library.PromptPrinterFrame;
import bralazo.library.ThreadEndListener;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class ProfileThread extends Thread {
    private List endListeners = new LinkedList();
    private PromptManager prompt;
    private PromptPrinterFrame promptFrame;
    private File profiler;
    private File logDirectory;
    private File newCurrentDirectory;
    private String command;
    private List profilerInit;
    private List logFiles;

    public ProfileThread(File profiler, 
	    File logDirectory, 
	    String command, 
	    List profilerInit, 
	    File newCurrentDirectory, 
	    PromptManager prompt) {

	this.profiler = profiler;
	this.logDirectory = logDirectory;
	this.command = command;
	this.profilerInit = profilerInit;
	this.newCurrentDirectory = newCurrentDirectory;
	this.prompt = prompt;
    }

    /* Observer Pattern */
    public void addEndListener(ThreadEndListener listener){
	endListeners.add(listener);
    }

    private void threadEnd(){
	Iterator it = endListeners.iterator();
	while( it.hasNext() ){
	    ThreadEndListener listener = (ThreadEndListener)it.next();
	    listener.threadEnd(this);
	} 
    }

    /**
     * Stays null until run has finished with success; read it from a threadEnd callback.
     */
    public List getLogfiles(){
	return logFiles;
    }
    /* Thread action*/
    public void run(){
	try{
	    logFiles = Profiler.profile(profiler, 
		    logDirectory, 
		    command, 
		    profilerInit, 
		    newCurrentDirectory, 
		    prompt);
	} catch( ProfilerException e ){
	    JOptionPane.showMessageDialog(null, e.getMessage(), "Profile Error", JOptionPane.ERROR_MESSAGE);
	}
	threadEnd();
    }

}
