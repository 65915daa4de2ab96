package bralazo.sequencer.gui;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;
import bralazo.sequencer.SequenceModel;

import javax.swing.JMenu;

import org.junit.Test;

public class MainFrameTest {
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
		JMenu sort = (JMenu) Traces.openMainWindow().getJMenuBar().getMenu(1).getItem(0);
		SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "sort");

		sort.getItem(1).doClick();
		assertEquals("Alpha1 Mid2 Zed3", names(model));
		sort.getItem(2).doClick();
		assertEquals("Alpha1 Zed2 Mid3", names(model));
		sort.getItem(0).doClick();
		assertEquals("Zed1 Alpha2 Mid3", names(model));
	}
}
