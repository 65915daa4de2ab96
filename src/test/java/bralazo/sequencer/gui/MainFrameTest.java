/*
 * Drives the main window's menus against sequence models built from textual traces and checks what
 * they do: sort items reorder a diagram's objects, a menu item writes caller-to-callee edges to
 * graphviz.txt, and a window item opens a plot whose method canvas is painted into an image and
 * scanned. Each test shares the window, the tabbed pane and the call tree manager singletons with
 * the others. That is why some tests clear loaded trees or ids first.
 */
package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.logcompactor.gui.WorkingSetFrame;
import bralazo.node.CallTreeManager;
import bralazo.sequencer.SequenceModel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainFrameTest {
	/**
	 * Joins each object's class name and index, e.g. "Alpha1 Mid2 Zed3"; the assertions expect
	 * indices to follow the new position after a sort.
	 */
	private static String names(SequenceModel model) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < model.getObjectNum(); i++)
			buf.append(model.getObject(i).getClassName()).append(model.getObject(i).getIndex()).append(' ');
		return buf.toString().trim();
	}

	@Test
	public void sortItemsReorderTheSelectedDiagramsObjects() throws Exception {
		// Alpha's calls are static (id 0), so its first id is the smallest.
		SequenceModel model = new SequenceModel(Traces.load(
				"void app.Zed(5).run(){",
				"void app.Alpha(0).help(){",
				"}",
				"void app.Mid(7).work(){",
				"}",
				"}"));
		// Menu 1's first item must be a JMenu of sort commands; the diagram added next is the one
		// its items reorder.
		JMenu sort = (JMenu) Traces.openMainWindow().getJMenuBar().getMenu(1).getItem(0);
		SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "sort");

		// Item 1 sorts by class name: Alpha, Mid, Zed.
		sort.getItem(1).doClick();
		assertEquals("Alpha1 Mid2 Zed3", names(model));
		// Item 2 sorts by smallest id: Alpha 0, Zed 5, Mid 7.
		sort.getItem(2).doClick();
		assertEquals("Alpha1 Zed2 Mid3", names(model));
		// Item 0 returns to order of first appearance in the trace: Zed, Alpha, Mid.
		sort.getItem(0).doClick();
		assertEquals("Zed1 Alpha2 Mid3", names(model));
	}

	/**
	 * Main calls Foo.calc twice, and only the first calc calls Bar.add, so Main to Foo arises
	 * twice and Foo to Bar once.
	 */
	private static final String[] CALC_TWICE = {
			"void app.Main(0).main(){",
			"int app.Foo(11).calc(int){",
			"int app.Bar(22).add(int,int){", "}",
			"}",
			"int app.Foo(11).calc(int){", "}",
			"}"};

	@Test
	public void newFunctionTestWritesEachCallerToCalleeEdgeOnce() throws Exception {
		// Resets the id map so the bracketed numbers for Main, Foo and Bar come out as 0, 1 and 2
		// rather than continuing from ids mapped earlier.
		CallTreeManager.getInstance().clearIdMap();
		SequenceModel model = new SequenceModel(Traces.load(CALC_TWICE));
		MainFrame frame = Traces.openMainWindow();
		// invokeAndWait returns only after the click has run on the event thread, so the file is
		// complete before it is read.
		SwingUtilities.invokeAndWait(() -> {
			SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "graphviz");
			frame.getJMenuBar().getMenu(4).getItem(0).doClick();
		});
		List lines = Files.readAllLines(Paths.get("graphviz.txt"));
		assertEquals("digraph G {", lines.get(0));
		assertEquals(new HashSet(Arrays.asList("\"app.Main[0]\" -> \"app.Foo[1]\"", "\"app.Foo[1]\" -> \"app.Bar[2]\"")),
				new HashSet(lines.subList(2, lines.size() - 1)));
		assertEquals("}", lines.get(lines.size() - 1));

		// with no diagram selected the file is still made, and closed
		SwingUtilities.invokeAndWait(() -> {
			SequenceDiagramTabbedPane.getInstance().removeAll();
			frame.getJMenuBar().getMenu(4).getItem(0).doClick();
		});
		// The writer must be closed even though nothing was drawn.
		assertFalse(Traces.isOpen(new File("graphviz.txt")));
	}

	@Test
	public void methodProtMarksEachCallInItsMethodsColumn() throws Exception {
		// the plot shows the first loaded tree, as after a fresh start
		CallTreeManager.getInstance().clearAllCallTree();
		Traces.load(CALC_TWICE);
		JMenu window = Traces.openMainWindow().getJMenuBar().getMenu(3);
		SwingUtilities.invokeAndWait(() -> window.getItem(0).doClick());
		JPanel canvas = null;
		// The plot window is found among all open frames; the last WorkingSetFrame found wins.
		for (Frame f : Frame.getFrames())
			if (f instanceof WorkingSetFrame)
				canvas = ((WorkingSetFrame) f).getMethodCanvas();
		// shown beside the object plot
		assertTrue(canvas.getParent() instanceof JSplitPane);
		// Sized to the canvas's preferred size so the whole plot is captured.
		BufferedImage image = new BufferedImage(canvas.getPreferredSize().width, canvas.getPreferredSize().height,
				BufferedImage.TYPE_INT_RGB);
		// painted on the event thread, which also paints the shown plot
		JPanel shown = canvas;
		SwingUtilities.invokeAndWait(() -> shown.paint(image.getGraphics()));

		// one pixel row per call, in call order; a mark's left end tells its column
		List left = new ArrayList();
		// Records, per pixel row, the x of the first non-white pixel; blank rows add nothing.
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) != Color.WHITE.getRGB()) {
					left.add(x);
					break;
				}
		// Four marks: main, calc, add, then the second calc, which must share the first calc's
		// column.
		assertEquals(4, left.size());
		int main = (Integer) left.get(0), calc = (Integer) left.get(1), add = (Integer) left.get(2);
		assertTrue(left.toString(), main < calc && calc < add);
		assertEquals(calc, left.get(3));
	}
}
