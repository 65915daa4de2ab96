/*
 * A LoopNode whose makeCoreChildren does nothing. getNewInstance returns a childless node in the
 * same tree with a copy of this node's loop numbers.
 */
package bralazo.node;

public class MethodMissingLoopNode extends LoopNode {
	public MethodMissingLoopNode(CallTree c) {
		super(c);
	}

	public void makeCoreChildren() {
		
	}
	
	public Node getNewInstance() {
		LoopNode n = new MethodMissingLoopNode(getCallTree());
		n.getLoopNums().addAll(this.getLoopNums());
		return n;
	}
}
