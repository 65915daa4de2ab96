/*
 * Block that marks a recursive call. Its tag adds the method name of its first sequence when there
 * is one, and its type code is 1.
 */
package bralazo.sequencer;

public class RecursiveCallBlock extends SequenceBlock {
	public RecursiveCallBlock(int depth,SequenceObject parent){
		super(depth,parent);
	}
	public String getTag(){
		if (getSequenceList().isEmpty()) 
			return "Recursive";
		else
			return "Recursive:" + ((Sequence)getSequenceList().get(0)).getNode().getMethodName();
	}
	public int getType(){
		return 1;
	}
}
