/*
 * Builds a trace of main, work(int) on Left, step on eight Mid objects and boom on Right, then
 * drives the diagram panel's search. F3 with no earlier search selects nothing. A method search
 * for "int" matches work by its argument type. A search for "boom" selects that call and scrolls
 * the diagram so Right's box lies inside the view range.
 */
package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.sequencer.SequenceModel;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SequenceDiagramPanelTest {
	@Test
	public void methodSearchMatchesArgumentsAndScrollsToTheCallee() throws Exception {
		// work(int) on the second object, then calls on eight more objects, boom() on the last
		List lines = new ArrayList();
		lines.add("void app.Main(0).main(){");
		lines.add("void app.Left(1).work(int){");
		lines.add("}");
		// i runs 2 to 9, giving eight Mid objects; with Main, Left and Right that makes eleven.
		for (int i = 2; i < 10; i++) {
			lines.add("void app.Mid(" + i + ").step(java.lang.String){");
			lines.add("}");
		}
		lines.add("void app.Right(10).boom(){");
		lines.add("}");
		lines.add("}");
		SequenceModel model = new SequenceModel(Traces.load((String[]) lines.toArray(new String[0])));
		MainFrame frame = Traces.openMainWindow();
		final SequenceDiagramPanel[] panel = new SequenceDiagramPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "search");
			panel[0] = SequenceDiagramTabbedPane.getInstance().getSelectedDiagram();
			frame.validate();
			panel[0].getSdc().getViewRange();
		});

		// F3 before any search has nothing to repeat
		SwingUtilities.invokeAndWait(() -> panel[0].dispatchEvent(new KeyEvent(panel[0], KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(model.getSelectionModel().getSelectedSequenceIndex().isEmpty());

		SwingUtilities.invokeAndWait(() -> panel[0].search("int", SequenceDiagramPanel.SEARCH_METHOD,
				SequenceDiagramPanel.DOWN_SEARCH));
		// Row 0 is main's call and row 1 is work's.
		assertEquals(1, ((Integer) model.getSelectionModel().getSelectedSequenceIndex().iterator().next()).intValue());

		SwingUtilities.invokeAndWait(() -> panel[0].search("boom", SequenceDiagramPanel.SEARCH_METHOD,
				SequenceDiagramPanel.DOWN_SEARCH));
		// The last three rows are boom's call, its void return and main's return.
		int boom = model.getSequenceNum() - 3;
		assertEquals("boom", model.getSequence(boom).getNode().getMethodName());
		assertEquals(boom, ((Integer) model.getSelectionModel().getSelectedSequenceIndex().iterator().next()).intValue());
		// Indices are 1-based and Right comes last, so its index equals the object count, 11, and
		// x is its box's left edge.
		int right = model.getObjectNum();
		int x = SequenceDiagramsAdjuster.MARGIN.left + right
				* (SequenceDiagramsAdjuster.OBJECT_WIDTH + panel[0].getAdjuster().getPreferredObjectsSpace());
		Rectangle view = panel[0].getSdc().getViewRange();
		// The whole box, not just its edge, must fall within the view.
		assertTrue(view + " shows " + x, view.x <= x && x + SequenceDiagramsAdjuster.OBJECT_WIDTH <= view.x + view.width);
	}
}
