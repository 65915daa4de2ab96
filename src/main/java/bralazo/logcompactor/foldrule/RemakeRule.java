/*
 * Merges one node's bookkeeping into another: node2's loop counts or call ids are added to node1.
 * remake dispatches on whether both nodes have the same runtime class.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallNode;
import bralazo.node.LoopNode;
import bralazo.node.Node;

import java.util.Iterator;
import java.util.Set;

public class RemakeRule {
	/**
	 * 既存のnode1を新しく作られたnode2で内容を変える。(node1の内容を変える)
	 */
	public static void remake(Node node1, Node node2) {
		if (node1.getClass() == node2.getClass()) {
			sameNodeRule(node1, node2);
		} else {
			anotherNodeRule(node1, node2);
		}
	}
	
	private static void sameNodeRule(Node node1, Node node2) {
		if (node1 instanceof LoopNode) {
			LoopNode loop1 = (LoopNode)node1;
			LoopNode loop2 = (LoopNode)node2;
			
			Set loopNums = loop1.getLoopNums();
			// Only counts not already in node1's set are added.
			Iterator it = loop2.getLoopNums().iterator();
			while (it.hasNext()) {
				Integer num = (Integer)it.next();
				if (!loopNums.contains(num)) {
					loop1.addLoopNum(num);
				}
			}

		} else if (node1 instanceof CallNode) {
			CallNode call1 = (CallNode)node1;
			CallNode call2 = (CallNode)node2;
			call1.addId(call2.getId());

		}
		
	}
	
	private static void anotherNodeRule(Node node1, Node node2) {
		// Two different LoopNode subclasses still merge their counts, and a loop node paired with
		// a non-loop gets a count of 1. Any other mix, such as a CallNode node1 with a LoopNode
		// node2, changes nothing.
		if (node1 instanceof LoopNode&&node2 instanceof LoopNode) {
			LoopNode loop1 = (LoopNode)node1;
			LoopNode loop2 = (LoopNode)node2;
			
			Set loopNums = loop1.getLoopNums();
			Iterator it = loop2.getLoopNums().iterator();
			while (it.hasNext()) {
				Integer num = (Integer)it.next();
				if (!loopNums.contains(num)) {
					loop1.addLoopNum(num);
				}
			}
		} else if (node1 instanceof LoopNode) {
			((LoopNode)node1).addLoopNum(1);
		}
	}

}
