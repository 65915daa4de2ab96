/*
 * Decides whether two call trees, or two lists of their nodes, match down to a set number of
 * CallNode levels, returning 0 for a match and a nonzero value otherwise rather than an ordering.
 * compare hands the pair to compareNode or compareList, and these two call each other recursively.
 * Subclasses supply the test for a single pair of CallNodes. Nodes are lined up by getCallNodeNum,
 * so a node whose count equals the sum of several nodes on the other side is matched against that
 * whole run. The static compareNotEndedNode flag is shared by every comparator instance.
 */
package bralazo.node.comparator;

import bralazo.node.CallNode;
import bralazo.node.Node;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public abstract class NodeTreeComparator implements Comparator {
    
    /**
     * Shared by all instances; while it is false, the subclasses treat any call that has not ended
     * as a mismatch.
     */
    public static boolean compareNotEndedNode = false;

	/**
	 * Number of CallNode levels to compare; below that, everything counts as equal. Only a pair of
	 * CallNodes uses up a level, so plain nodes in between cost none.
	 */
	int depth;

	public NodeTreeComparator(int depth) {
		this.depth = depth;
	}

	 /**
	  * Any other pair, such as a Node with a List, gives 1.
	  */
	 public int compare(Object o1, Object o2) {
	 	if(o1 instanceof Node && o2 instanceof Node) return compareNode((Node)o1, (Node)o2, depth);
	 	if(o1 instanceof List && o2 instanceof List) return compareList((List)o1, (List)o2, depth);
	 	//Error
	 	return 1;
	}

 	private int compareNode(Node node1, Node node2, int depth){
 		// Depth 0 ends the walk with a match, which bounds the recursion.
 		if(depth == 0) return 0;
 		
 		boolean node1IsCallNode = node1 instanceof CallNode;
 		boolean node2IsCallNode = node2 instanceof CallNode;

 		if(node1IsCallNode && node2IsCallNode){
 	       	// The subclass test must return 0 before the children are compared, one level deeper.
 	       	if(compare((CallNode)node1, (CallNode)node2) == 0){
 				return compareList(node1.getChildren(), node2.getChildren(), depth - 1);
 			}else{
 				return -1; // Equal if return == 0
 			}
 		}

 		// For a CallNode beside a plain node with the same count, the CallNode is compared with
 		// the plain node's first child at the same depth; two plain nodes compare their children.
 		if(node1.getCallNodeNum() == node2.getCallNodeNum()){
 			if(node1IsCallNode){
 					return compareNode(node1, (Node)node2.getChildren().get(0), depth);
 			}else{
 				if(node2IsCallNode){
 					return compareNode((Node)node1.getChildren().get(0), node2, depth);
 				}else{
 					return compareList(node1.getChildren(), node2.getChildren(), depth);
 				}
 			}
 		}else{
 			return -1;
 		}
 	}

 	/**
 	 * Walks both lists in step; when the current counts differ, the side with the smaller count
 	 * gathers the nodes that follow until its running sum reaches the other count. Example: node1
 	 * counts 3 and list2 holds counts 1 then 2; the sum goes 1, then 3 with length 2, so node1's
 	 * children are compared with those two nodes. If the sum passes the target, say 1 then 4, the
 	 * lists differ.
 	 */
 	private int compareList(List list1, List list2, int depth) {
 		if(depth == 0) return 0;
 		
		ListIterator it1 = list1.listIterator();
		ListIterator it2 = list2.listIterator();
		
		while(it1.hasNext() && it2.hasNext()) {
			Node node1 = (Node)it1.next();
			Node node2 = (Node)it2.next();
			
 			int callNodeNum1 = node1.getCallNodeNum();
 			int callNodeNum2 = node2.getCallNodeNum();
 			
 			if(callNodeNum1 != callNodeNum2){
 				if(callNodeNum1 > callNodeNum2){
 					//Compare one node of list1 and some nodes of list2 
 					int start = it2.nextIndex() - 1;
 					int length = 1;
 					
 					//Get target nodes of list2
 					while(it2.hasNext() && (callNodeNum1 > callNodeNum2)){
 						node2 = (Node)it2.next();
						callNodeNum2 += node2.getCallNodeNum();
 						length++;
					}
					
					List subList = list2.subList(start, start + length);
 
					//Compare nodes
					if(callNodeNum1 == callNodeNum2){
						if(compareList(node1.getChildren(), subList, depth) != 0) return -1;
					}else{
						return -1;
					}
 				}else{ // callNodeNum1 < callNodeNum2
 					//Compare some nodes of list1 and one node of list2 
 					int start = it1.nextIndex() - 1;
 					int length = 1;
 					
 					//Get target nodes of list1 
 					while(it1.hasNext() && (callNodeNum1 < callNodeNum2)){
 						node1 = (Node)it1.next();
						callNodeNum1 += node1.getCallNodeNum();
 						length++;
					}
					
					List subList = list1.subList(start, start + length);
 
					//Compare nodes
					if(callNodeNum1 == callNodeNum2){
						if(compareList(subList, node2.getChildren(), depth) != 0) return -1;
					}else{
						return -1;
					}
 				}
 			}else{ // callNodeNum1 == callNodeNum2
				// With equal counts, the pair is matched by the same rules as in compareNode.
				boolean node1IsCallNode = node1 instanceof CallNode;
 				boolean node2IsCallNode = node2 instanceof CallNode;

 				if(node1IsCallNode && node2IsCallNode){
 					if(compareNode(node1, node2, depth) != 0){
						return -1;
					}
 				}else{
 					if(node2IsCallNode){
 						if(compareNode((Node)node1.getChildren().get(0), node2, depth) != 0){
							return -1;
						}
 					}else{
 						if(node1IsCallNode){
 							if(compareNode(node1, (Node)node2.getChildren().get(0), depth) != 0){
								return -1;
							}
 						}else{
 							if(compareList(node1.getChildren(), node2.getChildren(), depth) != 0){
								return -1;
							}
 						}
 					}
 				}
 			}
		}
 		
 		// Equal only when both lists run out together; a node left over on either side means a
 		// mismatch.
 		if(!it1.hasNext() && !it2.hasNext()) return 0;
 		return -1;
	}

	/**
	 * Returns 0 when two CallNodes count as the same call; any other value is a mismatch.
	 */
	abstract protected int compare(CallNode node1, CallNode node2);

}
