/*
 * Shrinks a call tree in place with two passes: omitRecursiveCall wraps repeated recursive call
 * chains in TopRecursiveBlockNode objects, and foldLoop gathers repeating runs of sibling nodes
 * into LoopNode objects built by a LoopFoldRule. Each pass first stores the tree's leaf count in
 * treeEndNum as the progress total and resets endCount, then reports endCount to the listeners as
 * leaves are passed. The recursive pass walks with explicit stacks of ancestors and their
 * iterators, while the loop pass recurses into children before scanning a list. Both passes end by
 * reporting the total and calling fireDataChange on the tree.
 */
package bralazo.logcompactor;

import bralazo.library.ProgressListener;
import bralazo.logcompactor.foldrule.LoopFoldRule;
import bralazo.logcompactor.foldrule.RecursiveCallFoldRule;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.NodeList;
import bralazo.node.TopRecursiveBlockNode;
import bralazo.node.comparator.SameMethodNodeComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class Compactor {
	
	private List listeners = new ArrayList();
	/**
	 * Leaf count of the tree being compacted; it is sent as the maximum with every progress value.
	 */
	private int treeEndNum = 0;
	/**
	 * Leaves passed so far in the current pass.
	 */
	private int endCount = 0;
	public void addProgressListener(ProgressListener listener){
		listeners.add(listener);
	}
	public void removeProgressListener(ProgressListener listener){
		listeners.remove(listener);
	}
	private void fireProgress(int value){
		Iterator it = listeners.iterator();
		while(it.hasNext()){
			ProgressListener listener = (ProgressListener)it.next();
			listener.progress(value, treeEndNum);
		}
	}
	
	public void omitRecursiveCall(NodeList nodes){
		
		endCount = 0;
		// The progress total is set before the walk, which ends once the current iterator and all
		// saved ones are empty.
		setTreeEndNum(treeEndCount(nodes));
		if(nodes == null || nodes.size() == 0){
			return;
		}
		NodeIterator it = nodes.nodeIterator();
		Comparator comp = new SameMethodNodeComparator(1);
		boolean hasRecursiveCallTopNode;
		Set alreadyCountEnd = new HashSet();
		// nodeStack holds the path from the top level down to the current node, and iteratorStack
		// holds the iterator that produced each entry, so each level can resume after a subtree.
		Stack nodeStack = new Stack();
		Stack iteratorStack = new Stack();
		while(true){
			if(it.hasNext() || !iteratorStack.empty()){
				;
			} else {
				break;
			}
			// The current level is exhausted, so go back up one level.
			if(!it.hasNext()){
				it = (NodeIterator)iteratorStack.pop();
				nodeStack.pop();
				continue;
			}
			// A TopRecursiveBlockNode anywhere on the path means these leaves are not added to
			// endCount.
			hasRecursiveCallTopNode = false;
			Iterator stackIt = nodeStack.iterator();
			while(stackIt.hasNext()){
				if(stackIt.next() instanceof TopRecursiveBlockNode){
					hasRecursiveCallTopNode = true;
				}
			}
			Node node = (Node)it.next();
			// Descend along first children to a leaf, saving each ancestor and its iterator; a
			// node with children must yield at least one.
			while(node.hasChildren()){
				if(node instanceof TopRecursiveBlockNode){
					hasRecursiveCallTopNode = true;
				}
				nodeStack.push(node);
				iteratorStack.push(it);
				it = node.nodeIterator();
				node = (Node)it.next();
			}
			
			nodeStack.push(node);
			iteratorStack.push(it);
			// With the leaf on the stacks too, the whole path goes to checkRecursiveCall, which
			// returns a CallNode to represent a recursion found on it, or null.
			CallNode represent = RecursiveCallFoldRule.checkRecursiveCall(nodeStack, iteratorStack, comp);
			if(represent != null){
				CallNode before = represent;//これはトップの再帰ノード（同じ再帰ノードが含まれるかもしれない）
				Node parent = represent.getParent();
				// Only a recursion not already inside a block gets a new block: its leaves are
				// counted, skipping those in alreadyCountEnd, and a clone with the same parent
				// becomes before. If cloning fails, before stays represent.
				if(parent == null || !(parent instanceof TopRecursiveBlockNode)){
					try{
						if(!hasRecursiveCallTopNode){
							fireProgress(endCount);
//							代表ノードの葉の数を数える
							endCount += treeEndCountNotRecursiveNode(represent, alreadyCountEnd);
						}
						
						before = (CallNode)represent.clone();//これは最初のコール
						before.setParent(represent.getParent());
					} catch (CloneNotSupportedException e){
						System.err.println("can not clone at omitRecursive");
					}
				}
				
				// Index 0 of lists holds the recursive nodes and index 1 the iterator for each;
				// includes holds the positions in recList to keep.
				List lists = RecursiveCallFoldRule.makeRecursiveList(nodeStack, iteratorStack, comp, represent);
				//代表にするノードのリスト
				List recList = (List)lists.get(0);
				//itListはNodeIteratorのリスト
				List itList = (List)lists.get(1);
				//探したリストのうちunique値を拾い出す
				List includes = RecursiveCallFoldRule.getIncludeList(recList, comp);
				// Drop the leaf entry and take back the iterator it came from.
				nodeStack.pop();
				it = (NodeIterator)iteratorStack.pop();
				if(includes.size() > 0){
					NodeIterator it2 = it;
					// Each kept node is set through the iterator of its level, then it2 moves to
					// the iterator for the next position. Every kept node after the first is
					// marked recursive. With includes [0, 2] and four nodes, node 0 goes through
					// it and node 2 through itList[1].
					for(int i = 0; i < includes.size(); i++){
						int position = ((Integer)includes.get(i)).intValue();
						//※ここはコールノードを代表にする必要がある
						Node node2 = (Node)recList.get(position);
						if(i > 0){
							((CallNode)node2).setRecursive(true);
						}
						it2.set(node2);
						
						if(position != recList.size() - 1){
							it2 = (NodeIterator)itList.get(position + 1);
						}
					}
					
					
					// The first kept node becomes after, and together with before it forms a new
					// block that is set through it.
					if(parent == null || !(parent instanceof TopRecursiveBlockNode)){
						CallNode after = (CallNode)recList.get(((Integer)includes.get(0)).intValue());
						TopRecursiveBlockNode recursive = new TopRecursiveBlockNode(after, before);
						
						it.set(recursive);
						
					}
					// Stepping back makes the next round return the replaced node again, so the
					// walk goes into the new structure.
					it.previous();
				}
				
			} else {
				// A plain leaf is counted once and remembered, so later block counts skip it.
				if(!hasRecursiveCallTopNode){
					fireProgress(endCount);
					endCount++;
					alreadyCountEnd.add(node);
				}
				
				nodeStack.pop();
				
				it = (NodeIterator)iteratorStack.pop();
			}
		}
		fireProgress(treeEndNum);
		nodes.getCallTree().fireDataChange();
	}
	
	public void omitRecursiveCall(CallTree tree){
		NodeList nodes = tree.getTopNodeList();
		omitRecursiveCall(nodes);
	}
	
	private int treeEndCount(CallTree tree){
		return treeEndCount(tree.getTopNodeList());
	}
	/**
	 * Iterative leaf count: for a node with children, the current iterator is pushed and the walk
	 * continues with nextIterator. A list [A(x, y), B] gives 3.
	 */
	private int treeEndCount(NodeList list){
		NodeIterator it = list.nodeIterator();
		Stack stack = new Stack();
		int count = 0;
		while(true){
			if(it.hasNext() || !stack.isEmpty()){
				;
			} else {
				break;
			}
			if(it.hasNext()){
				Node node = (Node)it.next();
				if(node.hasChildren()){
					stack.push(it);
					it = it.nextIterator();
				} else {
					count++;
				}
			} else {
				it = (NodeIterator)stack.pop();
			}
		}
		return count;
	}
	
	/**
	 * Counts the leaves under top in the same way, but skips whole TopRecursiveBlockNode subtrees
	 * and any leaf in notCount.
	 */
	private int treeEndCountNotRecursiveNode(Node top, Set notCount){
		NodeIterator it = top.nodeIterator();
		Stack stack = new Stack();
		int count = 0;
		while(true){
			if(it.hasNext() || !stack.isEmpty()){
				;
			} else {
				break;
			}
			if(it.hasNext()){
				Node node = (Node)it.next();
				
				//再帰ブロック以下は数えない
				if(node instanceof TopRecursiveBlockNode){
					continue;
					
				}
				if(node.hasChildren()){
					stack.push(it);
					it = it.nextIterator();
				} else {
					if(!notCount.contains(node)){
						count++;
					}
				}
			} else {
				it = (NodeIterator)stack.pop();
			}
		}
		return count;
	}

	public void foldLoop(LoopFoldRule rule, CallTree callTree){
		// A null rule or tree returns at once, with no progress and no change notice.
		if(rule == null || callTree == null){
			return;
		}
		setTreeEndNum(treeEndCount(callTree));
		endCount = 0;
		foldLoop_i(callTree.getTopNodeList(), rule);
		fireProgress(treeEndNum);
		callTree.fireDataChange();
	}
	
	public void foldLoop(NodeList list, LoopFoldRule rule){
		setTreeEndNum(treeEndCount(list));
		endCount = 0;
		foldLoop_i(list, rule);
		fireProgress(treeEndNum);
		list.getCallTree().fireDataChange();
	}
	
	private void foldLoop_i(NodeList setNodeList, LoopFoldRule rule){
		//イテレートする前にリスト中のノードをチェック
		NodeIterator it1 = setNodeList.nodeIterator();
		//再帰的に子のループチェック
		while(it1.hasNext()){
			Node node = it1.nextNode();
			// Child lists are folded first, so inner loops exist before this list is scanned.
			if(node.hasChildren()){
				foldLoop_i(node.getChildren(), rule);
			} else {
				fireProgress(endCount++);
			}
		}		
		
		it1.reset();
		int loopNum = 1;
		int countLoopNum = 0;
		
		List compareList = new ArrayList(it1.size() / 2);
		List representList = null;
		//loopNum * 2 <= callNode数なら次の幅
		while(loopNum * 2 <= it1.countCallNode()){
			//ビューを作成
			NodeIterator itView = it1.getView();
			while(it1.hasNext()){	
				itView.reset();
				List firstList = new ArrayList(loopNum);
				int callNodeCount1 = 0;
				//初めにパターンを抽出
				while(callNodeCount1 < loopNum){
					if(!itView.hasNext()){
						break;
					}
					Node node = itView.nextNode();
					firstList.add(node);
					callNodeCount1 += node.getCallNodeNum();
				}
				
				//次のパターンを比較用に取得
				compareList.clear();
				int callNodeCount2 = 0;
				while(callNodeCount2 < loopNum){
					if(!itView.hasNext()){
						break;
					}
					Node node = itView.nextNode();
					compareList.add(node);
					callNodeCount2 += node.getCallNodeNum();
				}
				if(loopNum == callNodeCount1 && loopNum == callNodeCount2 &&
					(representList = rule.makeRepresentList(firstList, compareList)) != null){
					countLoopNum = 1;
					int lastNodesCount = 0;
					// Further groups are read while checkLoop accepts them; lastNodesCount holds
					// the size of the last group read, which ended the loop.
					while(loopNum == callNodeCount1 && loopNum == callNodeCount2 &&
							rule.checkLoop(representList, compareList)){
						countLoopNum++;
						compareList.clear();
						callNodeCount2 = 0;
						lastNodesCount = 0;
						while(callNodeCount2 < loopNum){
							if(!itView.hasNext()){
								break;
							}
							Node node = itView.nextNode();
							compareList.add(node);
							callNodeCount2 += node.getCallNodeNum();
							lastNodesCount++;
						}	
					}
					LoopNode newLoopNode = rule.makeNewLoop(setNodeList.getCallTree());
					// gap is the number of matched nodes from it1's position. At width 1 over a a
					// a b from index 0, reading b leaves itView.nextIndex() at 4 with
					// lastNodesCount 1, so gap is 3 and countLoopNum is 3.
					int gap = itView.nextIndex() - lastNodesCount - it1.nextIndex();
					//現在注目しているノードの前にセットされる
					it1.add(newLoopNode);
					// Matched nodes leave the list and become hidden children of the loop; the
					// representative nodes become its core children.
					for(int i = 0; i < gap; i++){
						Node node = it1.nextNode();
						it1.remove();
						newLoopNode.addHiddenChild(node);
					}
					newLoopNode.addLoopNum(countLoopNum);
					if(newLoopNode.getLoopNum(0) == 0)System.out.println("test");
					newLoopNode.setRule(rule);
					Iterator it = representList.iterator();
					while(it.hasNext()){
						newLoopNode.addCoreChild((Node)it.next());
					}
					
				} else {
					// No pattern starts here, so advance one node.
					it1.next();
					//パターンが無かったら1つ進む
				}
			}
			// After a full scan at one width, retry from the start with the next width.
			loopNum++;
			it1.reset();
		}
	}

	public int getTreeEndNum() {
		return treeEndNum;
	}

	public void setTreeEndNum(int treeEndNum) {
		this.treeEndNum = treeEndNum;
	}
}
