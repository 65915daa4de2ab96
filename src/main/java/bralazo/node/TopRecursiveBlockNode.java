/*
 * A BlockNode holding two one-element lists. The represent call node is shown when folded, the
 * default, and the hidden call node when unfolded. The constructor makes this node the parent of
 * both. Unless the node is behind, getChildren, nodeIterator, getCallNode and toString pick one by
 * isFold. When behind, the inherited child handling is used instead. The node always counts as
 * exactly one call node.
 */
package bralazo.node;

public class TopRecursiveBlockNode extends BlockNode {
	private NodeList hiddenList;
	private NodeList representList;
	private boolean isFold;

	 public TopRecursiveBlockNode(CallNode represent, CallNode hidden) {
		 super(represent.getCallTree());
		 isFold = true;
		 representList = new NodeList(this, represent.getCallTree());
		 representList.add(represent);
		 represent.setParent(this);
		 hiddenList = new NodeList(this, represent.getCallTree());
		 hiddenList.add(hidden);
		 hidden.setParent(this);
	 }
	 
	 public Object clone() throws CloneNotSupportedException {
		 TopRecursiveBlockNode clone = (TopRecursiveBlockNode)super.clone();
		 // The new lists hold the same represent and hidden objects as this node. They are not
		 // cloned, and their parent is not changed here.
		 NodeList rl = new NodeList(clone, this.getCallTree());
		 rl.add(this.representList.get(0));
		 clone.representList = rl;
		 NodeList hl = new NodeList(clone, this.getCallTree());
		 hl.add(this.hiddenList.get(0));
		 clone.hiddenList = hl;
		 return clone;
	 }
	 
	 public CallNode getRepresentChild() {
		 return (CallNode)getRepresentChildren().get(0);
	 }
	 
	 public CallNode getHiddenChild() {
		 return (CallNode)getHiddenChildren().get(0);
	 }
	 
	 public void setFold(boolean bool) {
		 isFold = bool;
	 }
	 
	 public boolean isFold() {
		 return isFold;
	 }
	 
	 public NodeList getChildren() {
		 if(isBehind()) return super.getChildren();
		 
		 if(isFold()) return getRepresentChildren();
		 else return getHiddenChildren();
	 }
	 
	 public NodeList getRepresentChildren() {
		 return representList;
	 }
	 
	 public NodeList getHiddenChildren() {
		 return hiddenList;
	 }
	 
	 public CallNode getCallNode(int i) {
		 // Only index 0 exists; any other index gives null.
		 if(i != 0) return null;
		 return (isFold()) ? getRepresentChild() : getHiddenChild();
	 }
	 
	 public int getCallNodeNum() {
		 return 1;
	 }
	 
	 public void addChild(Node n) {
		 // A CallNode replaces the represent child, and other node types are ignored. The new
		 // node's parent is not set here.
		 if(n instanceof CallNode) setRepresentList((CallNode)n);
	 }
	 
	 public void setRepresentList(CallNode n) {
		 representList.set(0,  n);
	 }
	 
	 public boolean hasChildren() {
		 // True whenever the node is not behind, since both lists always hold one entry.
		 return !isBehind();
	 }
	
	 public NodeIterator nodeIterator() {
		 if(isBehind()) return super.nodeIterator();
		 if(this.isFold) return getRepresentChildren().nodeIterator();
		 else return getHiddenChildren().nodeIterator();
	 }
	
	/**
	 * A no-op, so both lists keep their single entry.
	 */
	public void removeAllChildren() {
	}
	
	public String toString() {
		if(isFold) {
			return getRepresentChild().toString();
		} else {
			return getHiddenChild().toString();
		}
	}
	
	public Node getNewInstance() {
		// Both children are cloned, so the new node shares no call nodes with this one. Returns
		// null if cloning fails.
		try {
			CallNode rep = (CallNode)getRepresentChild().clone();
			CallNode hid = (CallNode)getHiddenChild().clone();
			return new TopRecursiveBlockNode(rep, hid);
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}
	
	public NodeList getAllChildren() {
		// Unlike Node, this returns only the list chosen by isFold.
		if(isFold) return getRepresentChildren();
		else return getHiddenChildren();
	}
	
	public NodeList getBehindChildren() {
		// When behind, this gives the represent or hidden list by isFold rather than the inherited
		// child list.
		if(isBehind()) return getAllChildren();
		else return super.getBehindChildren();
	}
}
