/*
 * Builds the text view of an eight-row trace and drives its search, its double-click folding and
 * its loop-bracket unfolding. Each test checks which rows end up selected and how many lines are
 * shown. The last test clears the manager's trees, folds a loop and loads the frame without a node
 * list.
 */
package bralazo.logcompactor.gui;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;
import bralazo.logcompactor.LoopCompactorThread;
import bralazo.logcompactor.foldrule.SimpleLoopRule;
import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.node.comparator.NodeTreeComparator;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class LogTextAreaTest {
	private LogTextArea area;

	@Before
	public void loadTree() throws Exception {
		// rows: 0 main, 1 get, 2 }, 3 calc, 4 get, 5 }, 6 }, 7 }
		CallTree tree = Traces.load(
				"void app.Main(0).main(){",
				"int app.Foo(1).get(){", "}",
				"int app.Foo(1).calc(int){",
				"int app.Bar(2).get(){", "}",
				"}",
				"}");
		LogTextAreaFrame frame = new LogTextAreaFrame();
		frame.load(tree.getTopNodeList());
		area = frame.getTextArea();
	}

	@Test
	public void searchSelectsTheMatchingEntrysRows() {
		// search returns the row where the match starts, 3 for calc, and selects down to calc's
		// closing brace on row 6. searchUp finds get at row 1, ending at row 2. searchDown then
		// finds the next get at row 4, ending at row 5.
		assertEquals(3, area.search("calc", 0, LogTextArea.SERCH_DOWN));
		assertEquals(6, area.getSelectedEnd());
		assertEquals(1, area.searchUp("get"));
		assertEquals(2, area.getSelectedEnd());
		assertEquals(4, area.searchDown());
		assertEquals(5, area.getSelectedEnd());
	}

	@Test
	public void doubleClickFoldsAnEntryAndSelectsItsRows() throws Exception {
		// painted on the event thread, whose repaint manager also paints the shown windows
		SwingUtilities.invokeAndWait(() -> area.paint(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB).getGraphics()));
		// One pixel below three row heights falls inside row 3, the calc entry.
		int y = 3 * area.getCharHeight() + 1;
		// The clicks are sent with counts 1 and 2, the sequence a real double-click produces.
		for (int clicks = 1; clicks <= 2; clicks++)
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, y, clicks, false, MouseEvent.BUTTON1));
		// Folding calc cuts the line count from 8 to 6, and the selection ends at row 4.
		assertEquals(6, area.getLineCount());
		assertEquals(4, area.getSelectedEnd());

		// A second double-click on the same row unfolds calc: eight lines come back, and the
		// selection again ends at row 6.
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, y, 2, false, MouseEvent.BUTTON1));
		assertEquals(8, area.getLineCount());
		assertEquals(6, area.getSelectedEnd());
	}

	@Test
	public void rightClickOnALoopsBracketUnfoldsItAndSelectsItsNewRows() throws Exception {
		// the bracket reads the first tree, as after a fresh start
		CallTreeManager.getInstance().clearAllCallTree();
		// Each calc call spans four rows; three of them in a row fold into one simple loop.
		String[] calc = {"int app.Foo(1).calc(int){", "int app.Bar(2).add(){", "}", "}"};
		List lines = new ArrayList();
		lines.add("void app.Main(0).main(){");
		for (int i = 0; i < 3; i++)
			lines.addAll(Arrays.asList(calc));
		lines.add("}");
		CallTree tree = Traces.load((String[]) lines.toArray(new String[0]));
		NodeTreeComparator.compareNotEndedNode = true;
		// run() is called directly, so the fold finishes on this thread before the frame loads.
		new LoopCompactorThread(new SimpleLoopRule(5), tree, null, null).run();
		LogTextAreaFrame frame = new LogTextAreaFrame();
		frame.load();
		LogTextArea text = frame.getTextArea();
		Component brackets = Traces.find(frame.getContentPane(), LoopCanvas.class, null);

		// folded, the loop holds rows 1 to 4; unfolded, three calls of four rows each
		SwingUtilities.invokeAndWait(() -> {
			text.paint(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
			// A right click at x 50, one pixel into row 1, where the folded loop starts.
			brackets.dispatchEvent(new MouseEvent(brackets, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, 50,
					text.getCharHeight() + 1, 1, false, MouseEvent.BUTTON3));
		});
		// Row 1 plus three calls of four rows, minus one, gives 1 + 12 - 1 = 12 as the last
		// selected row.
		assertEquals(12, text.getSelectedEnd());
	}
}
