/*
 * Base tree node with a parent link, its CallTree, and one child list whose visibility depends on
 * isBehind. When behind, getChildren, hasChildren and nodeIterator see nothing, while
 * getBehindChildren and getAllChildren expose the real list. clone deep-copies the visible
 * children and detaches the copy. Subclasses supply call-node counting, indexed call-node access
 * and getNewInstance.
 */
package bralazo.node;

import java.util.Iterator;

public abstract class Node implements Cloneable {
	private NodeList children;
	/**
	 * Stands in for the children when they are hidden or not behind.
	 */
	private NodeList emptyList;
	private CallTree tree;
	private boolean isBehind;
	private Node parent;
	
	public Node(CallTree c) {
		parent = null;
		isBehind = false;
		tree = c;
		children = new NodeList(this, c);
		emptyList = new NodeList(this, c);
	}
	
	public CallTree getCallTree() {
		return tree;
	}
	
	public void setCallTree(CallTree t) {
		tree = t;
	}
	
	public void addChild(Node w) {
		children.add(w);
		w.setParent(this);
	}
	
	public void removeAllChildren() {
		children.clear();
	}
	
	public Node getParent() {
		return parent;
	}
	
	public void setParent(Node p) {
		parent = p;
	}
	
	public NodeList getChildren() {
		if(!isBehind()) return children;
		else return emptyList;
	}
	
	public NodeList getBehindChildren() {
		if(isBehind()) return children;
		else return emptyList;
	}
	
	public NodeList getAllChildren() {
		return children;
	}
	
	public boolean hasChildren() {
		return (!children.isEmpty() && !isBehind());
	}
	
	public void setBehind(boolean b) {
		// Marking a node behind is ignored when it has no visible children, so a leaf never
		// becomes behind. Clearing the flag always works.
		if(b && !hasChildren()) return;
		isBehind = b;
	}
	
	public boolean isBehind() {
		return isBehind;
	}
	
	public NodeIterator nodeIterator() {
		return getChildren().nodeIterator();
	}
	
	public Object clone() throws CloneNotSupportedException {
		Node clone = (Node)super.clone();
		
		NodeList c = new NodeList(clone, getCallTree());
		// Only visible children are copied. A behind node's clone therefore gets an empty child
		// list while isBehind stays true.
		Iterator it = getChildren().iterator();
		while(it.hasNext()) {
			Node n = (Node)((Node)it.next()).clone();
			n.setParent(clone);
			c.add(n);
		}
		clone.children = c;
		clone.parent = null;
		
		return clone;
	}
	
	public String toString() {
		return toString(0);
	}
	
	/**
	 * Joins the visible children's strings with the platform line separator and passes newLineNum
	 * down unchanged. A node with no visible children gives "".
	 */
	public String toString(int newLineNum) {
		String sep = System.getProperty("line.separator");
		StringBuffer ret = new StringBuffer();
		if(hasChildren()) {
			Iterator it = getChildren().iterator();
			while(it.hasNext()) {
				Node n = (Node)it.next();
				ret.append(n.toString(newLineNum));
				if(it.hasNext()) {
					ret.append(sep);
				}
			}
		}
		return ret.toString();
	}
	
	public abstract int getCallNodeNum();
	public abstract CallNode getCallNode(int i);
	public abstract Node getNewInstance();
}
