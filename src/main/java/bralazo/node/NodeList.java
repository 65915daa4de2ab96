package bralazo.node;

import java.util.LinkedList;

/**
 * Children list of a node, or the top list of a call tree when the parent is null. Adding a node
 * leaves its parent as it is; the callers set it.
 */
public class NodeList extends LinkedList {
	private Node parent;
	private CallTree tree;

	public NodeList(Node parent, CallTree tree) {
		this.parent = parent;
		this.tree = tree;
	}

	public Node getParent() {
		return parent;
	}

	public CallTree getCallTree() {
		return tree;
	}

	/**
	 * The iterator gets this list's parent, which is null for a call tree's top list.
	 */
	public NodeIterator nodeIterator() {
		return new NodeIterator(parent, this);
	}
}
