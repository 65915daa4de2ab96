/*
 * Runs loop folding on a background thread and picks its scope in this order: the children of
 * node, else list, else the whole tree.
 */
package bralazo.logcompactor;

import bralazo.logcompactor.foldrule.LoopFoldRule;
import bralazo.node.CallTree;
import bralazo.node.Node;
import bralazo.node.NodeList;

public class LoopCompactorThread extends CompactorThread {
	private LoopFoldRule rule;
	private CallTree tree;
	private Node node;
	private NodeList list;
	public LoopCompactorThread(LoopFoldRule rule, CallTree tree, Node node, NodeList list){
		this.tree = tree;
		this.rule = rule;
		this.node = node;
		this.list = list;
	}
	public void run(){
		if(node != null){
			getCompactor().foldLoop(node.getChildren(), rule);
		} else if (list != null){
			getCompactor().foldLoop(list, rule);
		} else {
			// The tree-level fold returns without work if rule or tree is null.
			getCompactor().foldLoop(rule, tree);
		}
	}
	
}
