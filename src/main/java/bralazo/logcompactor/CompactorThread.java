/*
 * Base thread that owns one Compactor; subclasses run a pass on it in run, and listeners added
 * here receive its progress.
 */
package bralazo.logcompactor;

import bralazo.library.ProgressListener;

public abstract class CompactorThread extends Thread{
	
	private Compactor compactor = new Compactor();
	
	public void addProgressListener(ProgressListener listener){
		compactor.addProgressListener(listener);
	}
	public Compactor getCompactor(){
		return compactor;
	}
	/**
	 * implementing this method run a compact
	 */
	public abstract void run();
}
