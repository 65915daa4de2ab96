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
	 * @return list of BlockNode
	 */
	public List separateCallTree(CallTree ct) {

		List result = new ArrayList();
		
		NodeIterator itr = ct.getTopNodeList().nodeIterator();
		BlockNode bn = new BlockNode(ct);
		Node cn = itr.nextNode();
		//ここで、next(tail)しているので、下の文でcnが消去される。
		itr.set(bn);
		bn.addChild(cn);
		bn.addChild(itr.nextNode());
		// Removes the second top node, which the block now holds as a child; needs at least two
		// top nodes or nextNode runs off the end.
		itr.remove();
		bn.setBlockName("block test");
		result.add(bn);

		return result;
	}
}
