package bralazo.sequencer;

import bralazo.node.BlockNode;

/**
 * Block drawn for a BlockNode made by separation; its tag is the block's name.
 */
public class SeparateBlock extends SequenceBlock {
	public SeparateBlock(BlockNode blockNode, int depth, SequenceObject parent) {
		super(depth, parent);
		setBlockNode(blockNode);
	}

	public String getTag() {
		// A block without a name gives an empty tag rather than null.
		String name = getBlockNode().getBlockName();
		return (name == null) ? "" : name;
	}

	public int getType() {
		return 2;
	}
}
