/*
 * Adds three diagrams, each on its own one-call tree, then closes tabs. Closing a tab removes only
 * its tree from the call tree manager, the remaining trees keep order and models, and closing all
 * leaves none.
 */
package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import bralazo.Traces;
import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.sequencer.SequenceModel;

import org.junit.Test;

public class SequenceDiagramTabbedPaneTest {
	@Test
	public void closingATabDropsOnlyItsTree() throws Exception {
		Traces.openMainWindow();
		SequenceDiagramTabbedPane pane = SequenceDiagramTabbedPane.getInstance();
		CallTreeManager manager = CallTreeManager.getInstance();
		// Clearing first leaves only these three diagrams, so the manager's counts are exact.
		pane.removeAll();
		CallTree[] trees = new CallTree[3];
		for (int i = 0; i < trees.length; i++) {
			trees[i] = Traces.load("void app.Main(0).main(){", "}");
			pane.addNewDiagram(new SequenceModel(trees[i]), "log");
		}

		pane.remove(0);
		assertEquals(2, manager.getCallTreeNum());
		assertSame(trees[1], manager.getCallTree(0));
		assertSame(trees[2], manager.getCallTree(1));
		assertSame(trees[1], pane.getDiagram(0).getModel().getCallTree());

		pane.remove(1);
		pane.remove(0);
		assertEquals(0, manager.getCallTreeNum());
	}
}
