/*
 * Treats two CallNodes as the same call when both have ended (unless compareNotEndedNode is set),
 * their argument arrays are both null or hold equal strings in the same order, and their full
 * class names and method names are equal; 0 means a match and 1 anything else.
 */
package bralazo.node.comparator;

import bralazo.node.CallNode;

public class SameMethodNodeComparator extends NodeTreeComparator {
	public SameMethodNodeComparator(int depth) {
		super(depth);
	}

	protected int compare(CallNode node1, CallNode node2) {
		String[] args1; 
		String[] args2; 

		args1 = node1.getFullArgs();
		args2 = node2.getFullArgs();

        //Check method call end or not
		if(compareNotEndedNode == false){
			if((!node1.isEnded()) || (!node2.isEnded())){
				return 1;
			}
		}

		// A null array matches only another null array, so null and an empty array differ.
		if((args1 != null) && (args2 != null)){
			if(args1.length != args2.length){
				return 1;
			}else{
				for(int i=0; i<args1.length; i++){ //check args
					if(!args1[i].equals(args2[i])){
						return 1;
					}
				}
			}
		}else{
			if((args1 != null) || (args2 != null)){
				return 1;
			}				
		}
		
		if((node1.getFullClassName().compareTo(node2.getFullClassName()) == 0) &&
			(node1.getMethodName().compareTo(node2.getMethodName()) == 0)){
			return 0;
		}else{
			return 1;
		}
	}
}
