/*
 * Detects recursion in a call stack, folds it, and merges sibling calls that contain one another.
 * checkRecursiveCall scans the node stack from bottom to top for a call that reappears deeper.
 * makeRecursiveList takes that call as topNode and pops both stacks back down to it. It then swaps
 * each matching call for a copy flagged recursive, through the iterator saved for it.
 * getIncludeList compares calls pairwise with selectInclude, which walks two calls' child call
 * sequences in step, and merges them with RemakeRule and MethodMissingLoopRule.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallNode;
import bralazo.node.Node;
import bralazo.node.NodeIterator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

public class RecursiveCallFoldRule {
	public static CallNode checkRecursiveCall(Stack nodeStack, Stack iteratorStack, Comparator comp) {
		int size = nodeStack.size();

		// Stack.toArray fills from bottom to top, so index 0 is the outermost frame and larger
		// indices are deeper calls.
		Node[] callList = new Node[size];
		nodeStack.toArray(callList);
		ListIterator[] itList = new ListIterator[size];
		iteratorStack.toArray(itList);

		for (int i=0;i<size-1;i++) {
			if (callList[i] instanceof CallNode) {
				for (int j=i+1;j<size;j++) {
					if (callList[j] instanceof CallNode) {
						// 2つのCallNodeが“同じ”である
						if(comp.compare(callList[i], callList[j])==0 && ((CallNode)callList[j]).isRecursive()==false) { // CallNode[i]がRecursiveCallであるとする
							return (CallNode)callList[i];
						}
					}
				}
			}
		}
		return null;
	}
	
	public static List makeRecursiveList(Stack nodeStack, Stack iteratorStack, Comparator comp, CallNode topNode) {
		int size = nodeStack.size();

		Node[] callList = new Node[size];
		nodeStack.toArray(callList);
		ListIterator[] itList = new ListIterator[size];
		iteratorStack.toArray(itList);

		int topIndex = -1;
		List sameCallList = new ArrayList();
		List sameCallItList = new ArrayList();
		// topNode is found by identity and the last slot is not searched; if topNode is absent,
		// topIndex stays -1 and the next loop scans the whole stack.
		for (int i=0;i<size-1;i++) {
			if (callList[i] instanceof CallNode) {
				if(topNode == callList[i]) {
					topIndex = i;
					sameCallList.add(callList[i]);
					sameCallItList.add(itList[i]);
					break;
				}
			}
		}
		for (int i=topIndex+1;i<size;i++) {
			if(callList[i] instanceof CallNode) {
				if(comp.compare(topNode, callList[i]) == 0) { // 同じであった場合
					sameCallList.add(callList[i]);
					sameCallItList.add(itList[i]);
				}
			}
		}

		// Everything above topNode is popped, leaving it on top of both stacks; e.g. size 5 with
		// topIndex 1 pops 3 entries, while topIndex -1 pops all of them.
		int num = size - topIndex-1;
		
 		for (int i=0;i<num;i++) {
			nodeStack.pop();
			iteratorStack.pop();
		} 

		size = sameCallList.size();
		Set topId = null;
		if (size > 0) {
			// The id set of the first collected call, which is topNode when it was found.
			topId = ((CallNode)sameCallList.get(0)).getId();
		}
		
		for (int i=0;i<size;i++) {
			CallNode rec = (CallNode)sameCallList.get(i);
			NodeIterator it = (NodeIterator)sameCallItList.get(i);
			Node parent = rec.getParent();
			// Each matching call is replaced in its parent, through its saved iterator, by a fresh
			// CallNode with the same data, exit mode and parent, flagged recursive; the returned
			// lists still hold the original nodes.
			CallNode newNode = new CallNode(rec.getCallTree(),
					rec.getFullClassName(),
					rec.getMethodName(),
					rec.getReturnType(),
					rec.getFullArgs(),
					rec.getId(),
					rec.getCallIndex());
			// Only the second entry, the first deeper repeat, also gets the outer call's ids.
			if (i==1) newNode.addId(topId);
			newNode.setExitMode(rec.getExitMode());
			newNode.setParent(parent);
			newNode.setRecursive(true);
			it.set(newNode);
		}

		// Returns two parallel lists: the matched original calls and their iterators, in stack
		// order.
		List lists = new ArrayList();
		lists.add(sameCallList);
		lists.add(sameCallItList);
		return lists;
	}
	
	/**
	 * list: ArrayList[CallNode,...]
	 * @return List[Integer,...]
	 * 呼び出し元1つにまとめられて、消える方のリストのインデックス
	 */
	public static List getIncludeList(List list, Comparator comp) {
		// includes holds the indices of calls kept so far, and each new call is compared against
		// them in order.
		List includes = new LinkedList();
		
		for (int i=0;i<list.size();i++) {
			CallNode call1 = (CallNode)list.get(i);
			ListIterator it2 = includes.listIterator();
			int large = -1;
			while(it2.hasNext()) {
				CallNode call2 = (CallNode)list.get(((Integer)it2.next()).intValue());
				
				// 1 means call1 contains call2, so call2 is merged into call1 and its index is
				// dropped. 2 or 0 means call1 is merged into call2 and into any later kept call
				// that also contains it, and call1 is not kept. -1 means unrelated, so data is
				// exchanged both ways.
				large = selectInclude(call1, call2, comp);
				if (large==1) {
					RemakeRule.remake(call1, call2);
					MethodMissingLoopRule.remakeIncludeNode(call1, call2, -1, comp);
					it2.remove();
					continue;
				} else if (large==2||large==0) {
					RemakeRule.remake(call2, call1);
					MethodMissingLoopRule.remakeIncludeNode(call2, call1, -1, comp);
					while(it2.hasNext()) {
						call2 = (CallNode)list.get(((Integer)it2.next()).intValue());
						if (selectInclude(call1, call2, comp)==2) {
							RemakeRule.remake(call2, call1);
							MethodMissingLoopRule.remakeIncludeNode(call2, call1, -1, comp);
						}
					}
					break;
				} else {
					RemakeRule.remake(call1, call2);
					RemakeRule.remake(call2, call1);
					continue;
				}
			}
			// large holds only the last comparison's outcome, or -1 when nothing was compared, so
			// index 0 is always kept.
			if (large==1||large==-1) includes.add(new Integer(i));
		}

		return includes;
	}
	
	/**
	 * parent1, parent2のすべての子孫の内容が共通
	 * @return 
	 * 親ノードの上下とりうる値：
	 * -1=重複・包含の関連なし
	 * 0=一致
	 * 1=node1に包含
	 * 2=node2に包含
	 */
	private static int selectInclude(CallNode parent1, CallNode parent2, Comparator comp) {
		List list1 = parent1.getChildren();
		List list2 = parent2.getChildren();

		int callNum1 = 0;
		int callNum2 = 0;
		int callIndex1 = 0;
		int callIndex2 = 0;
		Node node1 = null;
		Node node2 = null;
		int maxCallNum1 = 0;
		Iterator it1 = list1.iterator();
		while(it1.hasNext()) {
			maxCallNum1 = maxCallNum1 + ((Node)it1.next()).getCallNodeNum();
		}
		it1 = list1.iterator();
		int maxCallNum2 = 0;
		Iterator it2 = list2.iterator();
		while(it2.hasNext()) {
			maxCallNum2 = maxCallNum2 + ((Node)it2.next()).getCallNodeNum();
		}
		it2 = list2.iterator();

		// The side with more call nodes in total is the candidate container; equal totals mean a
		// candidate match.
		int large;
		if (maxCallNum1==maxCallNum2) { large=0; }
		else if (maxCallNum1>maxCallNum2) { large=1; }
		else { large=2; }


		// Call nodes are taken child by child, fetching the next child once the current one's call
		// nodes are used up; the walk stops as soon as either side runs out of children.
		while (true) { // CallNodeの比較
			if(callIndex1>=callNum1) {
				if(it1.hasNext()) {
					node1 = (Node)it1.next();
					callNum1 = node1.getCallNodeNum();
					callIndex1 = 0;
				} else {
					break;
				}
			}
			if(callIndex2>=callNum2) {
				if(it2.hasNext()) {
					node2 = (Node)it2.next();
					callNum2 = node2.getCallNodeNum();
					callIndex2 = 0;
				} else {
					break;
				}
			}

			for(;callIndex1<callNum1;) {
				if(callIndex2<callNum2) {
					CallNode call1 = node1.getCallNode(callIndex1);
					CallNode call2 = node2.getCallNode(callIndex2);
					int compare = comp.compare(call1, call2);
					if (compare == 0) { // 同じ内容を持つノードの時
						// Equal calls are checked recursively, and a child result pointing against
						// large means neither side contains the other.
						int newLarge = selectInclude(call1, call2, comp);
						if (newLarge==0) {
						} else if (newLarge==1) {
							if (large==0) large = 1;
							else if (large==1) {}
							else if (large==2) { return -1; }
						} else if (newLarge==2) {
							if (large==0) large = 2;
							else if (large==1) { return -1; }
							else if (large==2) {}
						} else {
							return -1;
						}
						callIndex1++;
						callIndex2++;
						continue;
					} else { // 異なる内容を持つノードの時 
						// An unmatched call is skipped only on the larger side; with equal totals
						// any mismatch means no relation.
						if (large==0) { return -1; }
						else if (large==1) {
							callIndex1++;
							continue;
						} else {
							callIndex2++;
							continue;
						}
					}
				} else {
					break;
				}
			}
		}				


		// A containment holds only if the smaller side was used up. Example: calls A,B,C under
		// parent1 and A,C under parent2, each pair matching with 0, give large=1. A matches, B is
		// skipped, C matches, and parent2 is used up, so 1 is returned.
		if (large==1) { // parent1への包含
			if(callIndex2>=callNum2&&!it2.hasNext()) {
				return large;
			} else {
				return -1;
			}
		} else if (large==2) { // parent2への包含
			if(callIndex1>=callNum1&&!it1.hasNext()) {
				return large;
			} else {
				return -1;
			}
		} else { // 1つだけ
			// large is still 0 only when every compared pair matched with 0; whichever side was
			// not used up counts as the container.
			if(callIndex1>=callNum1&&!it1.hasNext()) {
				if(callIndex2>=callNum2&&!it2.hasNext()) { // 1つだけ
					return 0;
				} else { // node2への包含
					return 2;
				}
			} else { // node1への包含
				return 1;
			}
		}
		
	}
	
}
