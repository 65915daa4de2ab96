package bralazo.logseparator;

import bralazo.node.BlockNode;
import bralazo.node.CallTree;
import bralazo.node.Node;
import bralazo.node.NodeIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Level 1 separator
 * 
 */
public class Separator {
	/**
	 * 
	 * @param ct
	 * @return list of BlockNode, or null when the tree has fewer than two top nodes
	 */
	public List separateCallTree(CallTree ct) {

		List result = new ArrayList();
		// Two top nodes are blocked together; with fewer there is nothing to separate.
		if (ct.getTopNodeList().size() < 2)
			return null;
		
		NodeIterator itr = ct.getTopNodeList().nodeIterator();
		BlockNode bn = new BlockNode(ct);
		Node cn = itr.nextNode();
		//ここで、next(tail)しているので、下の文でcnが消去される。
		itr.set(bn);
		bn.addChild(cn);
		bn.addChild(itr.nextNode());
		// Removes the second top node, which the block now holds as a child.
		itr.remove();
		bn.setBlockName("block test");
		result.add(bn);

		return result;
	}
}
