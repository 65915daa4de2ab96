/*
 * A block node holds no call of its own: it counts and indexes call nodes by summing over its
 * children in order, handing each lookup to the child whose range contains the index.
 */
package bralazo.node;

import java.util.Iterator;

/**
 * Level1 separation result
 */
public class BlockNode extends Node{
	private String blockName = "";
	
	/**
	 * @param ct
	 * 親callTreeを指定する。
	 */
	public BlockNode(CallTree ct){
		super(ct);
	}
	
	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}
	
	public String getBlockName() {
		return this.blockName;
	}
	
	@Override
	public int getCallNodeNum(){
		int result = 0;
		Iterator it = getChildren().iterator();
		while (it.hasNext()) {
			Node n = (Node) it.next();
			result += n.getCallNodeNum();
		}
		return result;
	}
	
	@Override
	public CallNode getCallNode(int callNodeIndex) {
		int callNodeSum = 0;
		Iterator it = getChildren().iterator();
		while (it.hasNext()) {
			Node n = (Node) it.next();
			// Example: children holding 2 and 3 calls; index 3 skips the first child (0+2 > 3 is
			// false), the sum becomes 2, and the second child is asked for index 1.
			if((callNodeSum + n.getCallNodeNum()) > callNodeIndex){
				return n.getCallNode(callNodeIndex - callNodeSum);
			}
			callNodeSum += n.getCallNodeNum();
		}

		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public Node getNewInstance(){
		return new BlockNode(getCallTree());
	}
}
