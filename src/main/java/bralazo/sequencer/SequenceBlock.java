/*
 * Base for block regions of a diagram. It holds a nesting depth, the parent SequenceObject, start
 * and end indices set after construction, the list of sequences inside, and an optional BlockNode.
 * Each subclass supplies its tag text and type code; RecursiveCallBlock gives 1.
 */
package bralazo.sequencer;

import bralazo.node.BlockNode;

import java.util.ArrayList;
import java.util.List;

public abstract class SequenceBlock implements ISequenceElement {	
	public static final int START_TO_START =1;
	public static final int END_TO_START =2;
	private int startIndex;
	private int endIndex;
	private int blockDepth;
	/**
	 * setSequenceList swaps in the caller's list object without copying it. getSequenceList
	 * returns it live, so RecursiveCallBlock.getTag reads its current contents.
	 */
	private List sequenceList = new ArrayList();
	private BlockNode blockNode = null;
	private SequenceObject parent = null;
	
	public SequenceBlock(int depth,SequenceObject parent){
		this.blockDepth = depth;
		this.parent = parent;
	}
	public abstract String getTag();
	public abstract int getType();

	public void setSequenceList(List list){
		sequenceList = list;
	}
	public List getSequenceList(){
		return sequenceList;
	}
	public void setBlockNode(BlockNode node){
		blockNode = node;
	}
	public BlockNode getBlockNode(){
		return blockNode;
	}
	public void setStartIndex(int startIndex){
		this.startIndex = startIndex;
	}
	public int getStartIndex(){
		return startIndex;
	}
	public void setEndIndex(int endIndex){
		this.endIndex = endIndex;
	}
	public int getEndIndex(){
		return endIndex;
	}
	public int getblockDepth(){
		return blockDepth;
	}
	public SequenceObject getParentObject() {
		return parent;
	}	
	public int getParentObjectIndex() {
		// With no parent object the index falls back to 0.
		if (getParentObject() == null) {
			return 0;
		}
		return getParentObject().getIndex();
	}	

}
