/*
 * Base for loop-folding rules that treat two node sequences as one loop iteration when the
 * comparator finds them equal. makeRepresentList clones the first sequence as a representative.
 * When makeRepresent is set, checkLoop merges each later matching sequence into it with
 * remakeRepresentList, down to depth call levels, regrouping nodes where the two sequences group
 * their calls differently. Subclasses supply the loop node type through makeNewLoop.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.Node;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class SameCallTreeLoopRule extends LoopFoldRule{
	/**
	 * The number of CallNode levels remakeRepresentList descends before it stops merging.
	 */
	int depth;
	
	public SameCallTreeLoopRule(Comparator comp, int depth) {
		super(comp);
		this.depth = depth;
	}
	
	public abstract LoopNode makeNewLoop(CallTree tree);
	
	/**
	 * depth passed to remake
	 */
	public boolean checkLoop(List representList, List compareList) {
		if (getComparator().compare(representList, compareList) == 0) {
			if (makeRepresent) {
				remakeRepresentList(representList, compareList, depth);
			}
			return true;
		} else
			return false;
	}
	
	public List makeRepresentList(List firstList, List compareList) {
		if (getComparator().compare(firstList, compareList) == 0) {
			List representList = new LinkedList();
			// The first next() throws on an empty list, so firstList must be non-empty; previous()
			// rewinds so that cloning starts at the first node.
			ListIterator it = firstList.listIterator();
			((Node)it.next()).getParent();
			it.previous();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				try {
					Node copy =(Node)node.clone(); 
					representList.add(copy);
				} catch (CloneNotSupportedException e) {
					// A node that cannot be cloned is left out of the representative list, and
					// copying goes on.
					System.out.println("can not clone");
				}
			}
			return representList;
		}
		return null;
	}
	
	private void remakeRepresentList(List representList, List compareList, int depth){
		/**
		 * 途中からaddするとaddした要素の検索はできなないが、
		 * 新しく足された要素同士の対応は見られない
		 */
		if(depth==0)return;
		ListIterator it1 = representList.listIterator();
		ListIterator it2 = compareList.listIterator();
		while(it1.hasNext() && it2.hasNext()) {
			int callNodeNum1;
			int callNodeNum2;
			Node node1 = (Node) it1.next();
			Node node2 = (Node) it2.next();
			callNodeNum1 = node1.getCallNodeNum();
			callNodeNum2 = node2.getCallNodeNum();
			// Nodes are paired by how many call nodes they cover, not one to one.
			if (callNodeNum1 == callNodeNum2) {
				RemakeRule.remake(node1, node2);
				boolean node1IsCallNode = node1 instanceof CallNode;
				boolean node2IsCallNode = node2 instanceof CallNode;
				// Only a CallNode on both sides uses up a depth level. When just one side is a
				// CallNode, it is wrapped as a one-element view of its list so that it lines up
				// with the other side's children.
				if (node1IsCallNode && node2IsCallNode) {
					remakeRepresentList(node1.getChildren(),node2.getChildren(),depth-1);
				} else if ((!node1IsCallNode)&&(!node2IsCallNode)) {
					remakeRepresentList(node1.getChildren(),node2.getChildren(),depth);
				} else if (node2IsCallNode) {
					int index = it2.nextIndex();
					List subList = compareList.subList(index-1,index);

					remakeRepresentList(node1.getChildren(),subList,depth);
				} else if (node1IsCallNode) {
					int index = it1.nextIndex();
					List subList = representList.subList(index-1,index);

					remakeRepresentList(subList, node2.getChildren(),depth);
				}
				continue;
			} else if (callNodeNum1 > callNodeNum2) {
				// node1 covers more calls, so following siblings in compareList are gathered until
				// their counts add up. For node1 with 3 calls, siblings of 1 and 2 match, while 1
				// then 3 overshoots and throws.
				RemakeRule.remake(node1,node2);
				int start = it2.nextIndex()-1;
				int length = 1;
				while(it2.hasNext()&&callNodeNum1>callNodeNum2) {
					node2 = (Node)it2.next();
					callNodeNum2 += node2.getCallNodeNum();
					length++;
				}
				List subList = compareList.subList(start,start+length);
				if (callNodeNum1 == callNodeNum2) {
					remakeRepresentList(node1.getChildren(),subList,depth);
					continue;
				} else {
					throw(new RuntimeException());
				}
			} else { // LoopNodeを作る
				// node1 covers fewer calls, so it and following siblings are moved out of
				// representList into a new node of node2's kind until the counts match; this gives
				// the representative the same grouping as compareList.
				Node newNode = node2.getNewInstance();
				Node parent = node1.getParent();
				it1.remove(); // node1をnewNodeに入れる
				newNode.addChild(node1);
				while (it1.hasNext() && (callNodeNum1 < callNodeNum2)) { // 追加する
					node1 = (Node) it1.next();
					it1.remove();
					newNode.addChild(node1);
					callNodeNum1 += node1.getCallNodeNum();
				}
				if (callNodeNum1 == callNodeNum2) { // 成功した時
					// add puts newNode before the cursor, so this loop does not visit it again.
					it1.add(newNode);
					if (parent != null) {
						newNode.setParent(parent);
					}
					remakeRepresentList(newNode.getChildren(), node2.getChildren(),depth);
					continue;
				}
				else { // 失敗 (もとに戻す)
					ListIterator itBase;
					itBase = newNode.nodeIterator();
					// The moved nodes go back at the cursor in their original order before the
					// exception.
					while (itBase.hasNext()) {
						Node base = (Node) itBase.next();
						itBase.remove();
						it1.add(base);
						base.setParent(parent);
					}
					throw(new RuntimeException());
				}
			}

		}
		// Leftover nodes on either side mean the two sequences did not line up.
		if (it1.hasNext() || it2.hasNext()) {
			throw(new RuntimeException());
		}
	}		

}
