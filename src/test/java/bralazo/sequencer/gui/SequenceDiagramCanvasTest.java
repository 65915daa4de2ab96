package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.logcompactor.LoopCompactorThread;
import bralazo.logcompactor.foldrule.ObjectDifferenceLoopRule;
import bralazo.logcompactor.foldrule.SimpleLoopRule;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.node.comparator.NodeTreeComparator;
import bralazo.sequencer.SequenceLoop;
import bralazo.sequencer.SequenceModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SequenceDiagramCanvasTest {
	private SequenceDiagramPanel panel;

	/** Lifeline of the object with the 1-based index, where its activation bars start. */
	private int centre(int index) {
		return SequenceDiagramsAdjuster.MARGIN.left + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2
				+ index * (SequenceDiagramsAdjuster.OBJECT_WIDTH + panel.getAdjuster().getPreferredObjectsSpace());
	}

	/** Paints the diagram, which lays out its click areas, then clicks it as a mouse does. */
	private void click(Component canvas, int x, int y, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.getSdc().paint(new BufferedImage(panel.getSdc().getWidth(), panel.getSdc().getHeight(),
					BufferedImage.TYPE_INT_RGB).getGraphics());
			// A double click arrives as a click with count 1 and then one with count 2, as it does
			// from a mouse.
			for (int count = 1; count <= clicks; count++)
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
						x, y, count, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	public void clicksSelectAndDoubleClicksFoldOrHide() throws Exception {
		// objects Main 1, Foo 2, Bar 3; folded rows: 0 main, 1 calc, 2 its return, 3 work, 4 get,
		// 5 its return, 6 work's return, 7 main's return
		SequenceModel model = new SequenceModel(Traces.load(
				"void app.Main(0).main(){",
				"int app.Foo(1).calc(int){", "}",
				"int app.Foo(1).calc(int){", "}",
				"int app.Foo(1).calc(int){", "}",
				"void app.Bar(2).work(){",
				"int app.Foo(1).get(){", "}",
				"}",
				"}"));
		MainFrame frame = Traces.openMainWindow();
		JMenu compression = (JMenu) frame.getJMenuBar().getMenu(1).getItem(1);
		SwingUtilities.invokeAndWait(() -> {
			SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "clicks");
			panel = SequenceDiagramTabbedPane.getInstance().getSelectedDiagram();
			frame.validate();
		});
		// the run renews the model after its dialog closes
		CountDownLatch folded = new CountDownLatch(1);
		model.addDataChangeListener(() -> folded.countDown());
		SwingUtilities.invokeAndWait(() -> compression.getItem(0).doClick());
		assertTrue(folded.await(5, TimeUnit.SECONDS));
		assertEquals(8, model.getSequenceNum());
		// Row k is drawn at (k + 1) * row, so row 3 is at 4 * row.
		int row = SequenceDiagramsAdjuster.SEQUENCE_SPACE;

		// work's arrow runs from Main to Bar on row 3, across Foo's lifeline
		click(panel.getSdc(), (centre(1) + centre(2)) / 2, 4 * row, 1);
		assertEquals(Collections.singleton(3), model.getSelectionModel().getSelectedSequenceIndex());
		// get's arrow runs back from Bar to Foo on row 4
		click(panel.getSdc(), (centre(2) + centre(3)) / 2, 5 * row, 1);
		assertEquals(Collections.singleton(4), model.getSelectionModel().getSelectedSequenceIndex());

		// This clicks Bar's box, 10 pixels below the top margin. Selected object indexes are
		// 0-based, and picking an object clears the selected rows.
		click(panel.getSoc(), centre(3), SequenceDiagramsAdjuster.MARGIN.top + 10, 1);
		assertEquals(Collections.singleton(2), model.getSelectionModel().getSelectedObjectIndex());
		assertEquals(0, model.getSelectionModel().getSelectedSequenceIndex().size());

		// the loop's frame stands left of Main's activation bar, around rows 1 and 2
		click(panel.getSdc(), centre(1) - 5, 2 * row + row / 2, 2);
		assertEquals(12, model.getSequenceNum());
		click(panel.getSdc(), centre(1) - 5, 2 * row + row / 2, 2);
		assertEquals(8, model.getSequenceNum());

		// Bar's bar runs from work's row to its return, rows 3 to 6
		click(panel.getSdc(), centre(3) + 3, 5 * row + row / 2, 2);
		assertEquals(6, model.getSequenceNum());
		assertEquals("work", model.getSequence(3).getNode().getMethodName());
		assertEquals(2, model.getSequence(4).getType());
	}

	/**
	 * There is no assertion. The test passes if painting returns within the timeout when ids are
	 * wider than a box line.
	 */
	@Test(timeout = 10000)
	public void objectBoxesDrawIdsWiderThanTheirLines() throws Exception {
		CallTree tree = Traces.load("void app.Foo(1).run(){", "}", "void app.Bar(2).run(){", "}");
		// in a large font one five-digit id fills a whole line of a box
		((CallNode) tree.getTopNodeList().get(0)).setId(new TreeSet(Arrays.asList(12345)));
		((CallNode) tree.getTopNodeList().get(1)).setId(new TreeSet(Arrays.asList(5, 12345)));
		SequenceDiagramsAdjuster adjuster = new SequenceDiagramsAdjuster();
		SequenceDiagramCanvas sdc = new SequenceDiagramCanvas();
		SequenceObjectCanvas soc = new SequenceObjectCanvas();
		adjuster.setDiagramCanvas(sdc);
		adjuster.setObjectCanvas(soc);
		adjuster.setModel(new SequenceModel(tree));
		sdc.setSize(1000, 300);
		soc.setSize(1000, 100);
		soc.setFont(new Font(Font.DIALOG, Font.PLAIN, 40));
		// on the event thread, which paints the shown windows with the same repaint manager
		SwingUtilities.invokeAndWait(() -> soc.paint(new BufferedImage(1000, 100, BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	@Test
	public void theMapDrawsAPlainLoopInTheDefaultColourAfterAnObjectDifferenceLoop() throws Exception {
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"int app.Calc(1).add(){", "}", "int app.Calc(2).add(){", "}", "int app.Calc(3).add(){", "}",
				"int app.Calc(4).get(){", "}", "int app.Calc(4).get(){", "}", "int app.Calc(4).get(){", "}",
				"}");
		// This is a static flag, so it stays set for later tests in the same run.
		NodeTreeComparator.compareNotEndedNode = true;
		// run() compacts on the test thread before the model is built. The simple rule folds the
		// three get calls on Calc(4), and the object difference rule folds the add calls on Calc 1
		// to 3.
		new LoopCompactorThread(new SimpleLoopRule(5), tree, null, null).run();
		new LoopCompactorThread(new ObjectDifferenceLoopRule(5), tree, null, null).run();
		SequenceModel model = new SequenceModel(tree);
		assertEquals(2, model.getLoopNum());
		assertTrue(model.getLoop(0).getNode() instanceof ObjectDifferenceLoopNode);

		SequenceMapCanvas map = new SequenceMapCanvas(model);
		map.setSize(100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> map.paint(image.getGraphics()));
		SequenceLoop plain = model.getLoop(1);
		// This pixel is the plain loop's edge in its object's column, halfway down its rows. It
		// must be the foreground colour, not the colour of the loop drawn before it.
		int x = SequenceMapCanvas.MARGIN.left + plain.getParentObject().getIndex() * map.getXRate() + plain.getDepth() - 1;
		int y = SequenceMapCanvas.MARGIN.top + (plain.getStart() + plain.getEnd()) * map.getYRate() / 2;
		assertEquals(map.getForeground().getRGB(), image.getRGB(x, y));
	}
}
