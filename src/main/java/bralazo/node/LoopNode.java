/*
 * A Node with two child lists, core and hidden, where isFold (true by default) chooses which one
 * getChildren, hasChildren, the call-node count and indexed lookup see. addChild stores the node
 * in core and a clone in hidden, so the two lists start with equal content but separate objects.
 * loopNums is a sorted integer set. Subclasses supply makeCoreChildren and getNewInstance.
 */
package bralazo.node;

import bralazo.logcompactor.foldrule.LoopFoldRule;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public abstract class LoopNode extends Node{
	private NodeList coreChildren;
	private NodeList hiddenChildren;
	private Set loopNums;
	private LoopFoldRule rule;
	private boolean isFold;

	public LoopNode(CallTree c) {
		super(c);
		loopNums = new TreeSet();
		isFold = true;
		coreChildren = new NodeList(this, c);
		hiddenChildren = new NodeList(this, c);
	}
	
	public NodeList getChildren() {
		if(isFold) return coreChildren;
		else return hiddenChildren;
	}
	
	public NodeList getCoreChildren() {
		return coreChildren;
	}
	
	public NodeList getHiddenChildren() {
		return hiddenChildren;
	}
	
	public NodeList getAllChildren() {
		// Returns the hidden list whatever the fold state.
		return hiddenChildren;
	}
	
	public boolean hasChildren() {
		if(isFold) return !coreChildren.isEmpty();
		else return !hiddenChildren.isEmpty();
	}
	
	public boolean hasCoreChildren() {
		return !coreChildren.isEmpty();
	}
	
	public boolean hasHiddenChildren() {
		return !hiddenChildren.isEmpty();
	}
	
	/**
	 * Only the original n gets this node as parent; the clone in hidden does not. If cloning
	 * fails, n is placed in core only.
	 */
	public void addChild(Node n) {
		coreChildren.add(n);
		try {
			Node clone = (Node)n.clone();
			hiddenChildren.add(clone);
		} catch(CloneNotSupportedException e) {
			System.out.println("can not clone");
		}
		n.setParent(this);
	}
	
	public void addCoreChild(Node n) {
		coreChildren.add(n);
		n.setParent(this);
	}
	
	public void addHiddenChild(Node n) {
		hiddenChildren.add(n);
		n.setParent(this);
	}
	
	public void removeAllChildren() {
		coreChildren.clear();
		hiddenChildren.clear();
	}
	
	public void removeHiddenChildren() {
		hiddenChildren.clear();
	}
	
	public void removeCoreChildren() {
		coreChildren.clear();
	}
	
	public void addLoopNum(int i) {
		addLoopNum(new Integer(i));
	}
	
	public void addLoopNum(Integer i) {
		loopNums.add(i);
	}
	
	/**
	 * Returns the index-th smallest loop number, or 0 when index is out of range. For example,
	 * with {2,5,9} index 1 gives 5.
	 */
	public int getLoopNum(int index) {
		if(index < 0 || index >= loopNums.size()) return 0;
		Iterator it = loopNums.iterator();
		for(int i=0;it.hasNext();i++) {
			if(i == index) {
				return ((Integer)it.next()).intValue();
			}
			it.next();
		}
		return 0;
	}
	
	public Set getLoopNums() {
		return loopNums;
	}
	
	public void setLoopNums(Set s) {
		// The given set is stored as is, not copied.
		loopNums = s;
	}
	
	public void setFold(boolean b) {
		isFold = b;
	} 
	
	public boolean isFold() {
		return isFold;
	}
	
	public int getCallNodeNum() {
		int result = 0;
		Iterator it = getChildren().iterator();
		while(it.hasNext()) {
			result += ((Node)it.next()).getCallNodeNum();
		}
		return result;
	}
	
	/**
	 * Walks the visible children, summing their call-node counts until the running total passes i.
	 * For example, with counts 2 and 3, i=3 skips the first (num becomes 2) and returns the second
	 * child's call node 1. Throws when i is beyond the total.
	 */
	public CallNode getCallNode(int i) {
		int num = 0;
		Iterator it = getChildren().iterator();
		while(it.hasNext()) {
			Node n = (Node)it.next();
			if(num+n.getCallNodeNum() > i) {
				return n.getCallNode(i-num);
			} else {
				num += n.getCallNodeNum();
			}
		}
		throw new IndexOutOfBoundsException();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Object.clone shares coreChildren, hiddenChildren, loopNums and rule with the original.
		// The code below replaces all but rule with copies, so changes to the clone's children or
		// loop numbers do not reach the original.
		LoopNode clone = (LoopNode)super.clone();
		
		NodeList cc = new NodeList(clone, getCallTree());
		Iterator it = getCoreChildren().iterator();
		while(it.hasNext()) {
			Node n = (Node)((Node)it.next()).clone();
			n.setParent(clone);
			cc.add(n);
		}
		clone.coreChildren = cc;
		NodeList hc = new NodeList(clone, getCallTree());
		Iterator it2 = getHiddenChildren().iterator();
		while(it2.hasNext()) {
			Node n = (Node)((Node)it2.next()).clone();
			n.setParent(clone);
			hc.add(n);
		}
		clone.hiddenChildren = hc;
		Set loopNums = new TreeSet();
		Iterator it3 = getLoopNums().iterator();
		while(it3.hasNext()) {
			loopNums.add(it3.next());
		}
		clone.setLoopNums(loopNums);
		return clone;
	}
	
	public int getDefaultSize() {
		return 0;
	}
	
	public abstract void makeCoreChildren();
	
	public void setRule(LoopFoldRule r) {
		rule = r;
	}
	
	public LoopFoldRule getRule() {
		return rule;
	}
}
