/*
 * makeCoreChildren is empty. getNewInstance returns a childless node whose loop numbers are 1 plus
 * this node's, so its set always contains 1.
 */
package bralazo.node;

public class ObjectDifferenceLoopNode extends LoopNode {
	public ObjectDifferenceLoopNode(CallTree c) {
		super(c);
	}
	
	public void makeCoreChildren() {
		
	}
	
	public Node getNewInstance() {
		LoopNode n = new ObjectDifferenceLoopNode(getCallTree());
		n.getLoopNums().add(new Integer(1));
		n.getLoopNums().addAll(this.getLoopNums());
		return n;
	}
}
