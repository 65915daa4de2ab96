/*
 * Loop-folding rule that reuses SameCallTreeLoopRule's matching with a same-method comparator
 * built from depth and wraps each folded loop in an ObjectDifferenceLoopNode.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.node.comparator.SameMethodNodeComparator;

public class ObjectDifferenceLoopRule extends SameCallTreeLoopRule {
	public ObjectDifferenceLoopRule(int depth) {
		super(new SameMethodNodeComparator(depth), depth);
	}

	public LoopNode makeNewLoop(CallTree tree) {
		return new ObjectDifferenceLoopNode(tree);
	}
}
