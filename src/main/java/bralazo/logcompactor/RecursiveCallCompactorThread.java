/*
 * Runs recursive-call omission over the whole given tree on a background thread.
 */
package bralazo.logcompactor;

import bralazo.node.CallTree;

public class RecursiveCallCompactorThread extends CompactorThread {
	
	private CallTree tree;
	
	public RecursiveCallCompactorThread(CallTree tree){
		this.tree = tree;
	}
	
	public void run(){
		getCompactor().omitRecursiveCall(tree);
	}
}
