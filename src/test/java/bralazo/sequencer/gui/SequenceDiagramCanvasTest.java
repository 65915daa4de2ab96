package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.sequencer.SequenceModel;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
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
		int row = SequenceDiagramsAdjuster.SEQUENCE_SPACE;

		// work's arrow runs from Main to Bar on row 3, across Foo's lifeline
		click(panel.getSdc(), (centre(1) + centre(2)) / 2, 4 * row, 1);
		assertEquals(Collections.singleton(3), model.getSelectionModel().getSelectedSequenceIndex());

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
}
