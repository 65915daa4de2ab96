/*
 * A same-call-tree loop rule that compares with SameObjectMethodNodeComparator at the given depth
 * and folds matches into SimpleLoopNode loops.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.SimpleLoopNode;
import bralazo.node.comparator.SameObjectMethodNodeComparator;

public class SimpleLoopRule extends SameCallTreeLoopRule {
	public SimpleLoopRule(int depth) {
		super(new SameObjectMethodNodeComparator(depth),depth);
	}
	
	public LoopNode makeNewLoop(CallTree tree) {
		return new SimpleLoopNode(tree);
	}
}
