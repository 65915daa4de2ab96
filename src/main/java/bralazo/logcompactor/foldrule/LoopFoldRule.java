/*
 * Strategy used by Compactor's loop folding: it builds a representative pattern from two adjacent
 * groups, tests later groups against it, and creates the LoopNode.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallTree;
import bralazo.node.LoopNode;

import java.util.Comparator;
import java.util.List;

public abstract class LoopFoldRule {
	
	static boolean makeRepresent = true;
	/**
	 * Stored for subclasses, which read it through getComparator.
	 */
	private Comparator comp = null;
	public LoopFoldRule(Comparator comp){
		this.comp = comp;
	}
	public Comparator getComparator(){
		return comp;
	}
	public abstract LoopNode makeNewLoop(CallTree tree);
	
	public abstract boolean checkLoop(List representList, List list);
	
	public abstract List makeRepresentList(List firstList, List compareList);
	
}
