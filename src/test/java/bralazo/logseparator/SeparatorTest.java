/*
 * Runs the separator on a trace, folds the block it returns, and checks both the diagram of the
 * block's hidden calls and the diagram of the whole tree. It also checks that a tree with one top
 * call gives null and is left unchanged.
 */
package bralazo.logseparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bralazo.Traces;
import bralazo.node.BlockNode;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.SequenceMapCanvas;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SeparatorTest {
	@Test
	public void separateBlocksTheFirstTwoCallsAndFoldsThemInTheWholeDiagram() throws Exception {
		CallTree tree = Traces.load(
				"void app.A(1).one(){", "}",
				"void app.B(2).two(){", "}",
				"void app.C(3).three(){", "}");
		// This model is built before separation and read after fireDataChange, so its counts show
		// the fold.
		SequenceModel whole = new SequenceModel(tree);

		// as Edit > Separate does
		List blocks = new Separator().separateCallTree(tree);
		assertEquals(1, blocks.size());
		BlockNode block = (BlockNode) blocks.get(0);
		// before it is folded the block spans both calls and both returns
		assertEquals(4, new SequenceModel(tree).getBlock(0).getSequenceList().size());
		// Putting the block behind folds it; its hidden children then feed the separate model.
		block.setBehind(true);
		SequenceModel separated = new SequenceModel(block.getBehindChildren());
		// Fired after folding so the model built earlier picks up the folded block.
		tree.fireDataChange();

		assertEquals("block test", block.getBlockName());
		// Four rows: the call and return of one, then of two, which puts two's call at row 2.
		assertEquals(4, separated.getSequenceNum());
		assertEquals("one", separated.getSequence(0).getNode().getMethodName());
		assertEquals("two", separated.getSequence(2).getNode().getMethodName());

		// one placeholder row for the folded block, then three's call and return
		assertEquals(3, whole.getSequenceNum());
		// Type 2 is the same value SeparateBlock.getType returns.
		assertEquals(2, whole.getSequence(0).getType());
		assertEquals("three", whole.getSequence(1).getNode().getMethodName());
		assertEquals("block test", whole.getBlock(0).getTag());
		// Painting the map canvas on the event thread must finish without an exception while the
		// block is folded.
		SwingUtilities.invokeAndWait(() -> new SequenceMapCanvas(whole).paint(new BufferedImage(50, 50,
				BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	@Test
	public void aTreeWithOneTopCallHasNothingToSeparate() throws Exception {
		CallTree tree = Traces.load("void app.Main(0).main(){", "void app.A(1).one(){", "}", "}");
		// A single top call leaves nothing to split, so null comes back and main is still the only
		// top node.
		assertNull(new Separator().separateCallTree(tree));
		assertEquals(1, tree.getTopNodeList().size());
		assertEquals("main", ((CallNode) tree.getTopNodeList().get(0)).getMethodName());
	}
}
