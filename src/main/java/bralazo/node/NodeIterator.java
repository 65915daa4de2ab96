/*
 * A ListIterator over a parent node's NodeList. It remembers the last node returned as now, and
 * its set and add keep parent links in step with the list. nextIterator descends into now's
 * children. getView gives a NodeIteratorView: a second iterator over the same list that starts at
 * the same position and ignores changes. Its reset moves it back to the source iterator's
 * position, so callers can scan ahead without moving the source.
 */
package bralazo.node;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;

public class NodeIterator implements ListIterator{
	private Node now;
	private Node parent;
	private ListIterator it;
	private NodeList children;
	
	protected NodeIterator(Node p, NodeList n) {
		now = null;
		parent = p;
		children = n;
		it = n.listIterator();
	}
	
	protected NodeIterator(Node p, NodeList n, int i) {
		now = null;
		parent = p;
		children = n;
		it = n.listIterator(i);
	}
	
	public Object next() {
		now = (Node)it.next();
		return now;
	}
	
	public Node nextNode() {
		now = (Node)it.next();
		return now;
	}
	
	public boolean hasNext() {
		return it.hasNext();
	}
	
	public Object previous() {
		now = (Node)it.previous();
		return now;
	}
	
	public Node previousNode() {
		now = (Node)it.previous();
		return now;
	}
	
	public boolean hasPrevious() {
		return it.hasPrevious();
	}
	
	public boolean hasNow() {
		// False before the first next or previous and after reset.
		return now != null;
	}
	
	public Object now() {
		return now;
	}
	
	public void remove() {
		// now still refers to the removed node, and its parent link is left as it was.
		it.remove();
	}
	
	/**
	 * Needs a prior next or previous, since now is dereferenced. The old node's parent is cleared
	 * only if it pointed to this iterator's parent. The new node then takes that parent unless the
	 * parent is null.
	 */
	public void set(Object o) {
		it.set(o);
		if(now.getParent() == parent) now.setParent(null);
		now = (Node)o;
		Node parent = getParent();
		if(parent == null) return;
		now.setParent(parent);
	}
	
	public void add(Object o) {
		it.add(o);
		Node parent = getParent();
		if(parent == null) return;
		Node n = (Node)o;
		n.setParent(parent);
	}
	
	public Node getParent() {
		return parent;
	}
	
	public int nextIndex() {
		return it.nextIndex();
	}
	
	public int previousIndex() {
		return it.previousIndex();
	}
	
	public NodeIterator nextIterator() {
		// Needs now to be set, so next or previous must have been called first.
		return now.nodeIterator(); 
	}

	public boolean hasChildren() {
		return now.hasChildren();
	}
	
	public int size() {
		return children.size();
	}
	
	public void reset() {
		it = children.listIterator();
		now = null;
	}
	
	public void reset(int i) {
		it = children.listIterator(i);
		now = null;
	}
	
	public NodeList getChildren() {
		return children;
	}
	
	public int countCallNode() {
		Iterator it = children.iterator();
		int num = 0;
		while(it.hasNext()) {
			num += ((Node)it.next()).getCallNodeNum();
		}
		return num;
	}
	
	public NodeIteratorView getView() {
		return new NodeIteratorView(this);
	}
	
	private class NodeIteratorView extends NodeIterator {
		/**
		 * The iterator whose position reset follows.
		 */
		NodeIterator nit;
		
		private NodeIteratorView(NodeIterator n) {
			super(n.getParent(), n.getChildren(), n.nextIndex());
			nit = n;
		}
		
		public void remove() {
			
		}
		
		public void set(Object o) {
			
		}
		
		public void add(Object o) {
			
		}
		
		public NodeIterator nextIterator() {
			return null;
		}
		
		// moves this view to the position of the underlying iterator
		public void reset() {
			// Moves to the source's next index by the cheaper route. For example, with target 2
			// and current 10, the distance back is 8, and since 2 < 8 it restarts at 2. With
			// target 8 and current 10, it calls previous twice. A ConcurrentModificationException
			// while stepping makes it restart at the target directly.
			int index = nit.nextIndex();
			int now = nextIndex();
			try {
				if(index <= now) {
					if(index < now-index) {
						super.reset(index);
					} else {
						for(int i=0;i<now-index;i++) {
							previous();
						}
					}
				} else {
					for(int i=0;i<index-now;i++) {
						next();
					}
				}
			} catch (ConcurrentModificationException e) {
				super.reset(index);
			}
		}
		
		public NodeIteratorView nextIteratorView() {
			// Views descend through this method, since their nextIterator returns null. now() must
			// be set first.
			return ((Node)now()).nodeIterator().getView();
		}
		
		public NodeIteratorView getView() {
			return this;
		}
	}
}
