/*
 * The plainest LoopNode: makeCoreChildren is empty, and getNewInstance makes a childless node with
 * this node's loop numbers.
 */
package bralazo.node;

public class SimpleLoopNode extends LoopNode{
	
	public SimpleLoopNode(CallTree c) {
		super(c);
	}
	
	public void makeCoreChildren() {
		
	}
	
	public Node getNewInstance() {
		LoopNode n = new SimpleLoopNode(getCallTree());
		n.getLoopNums().addAll(this.getLoopNums());
		return n;
	}
}
