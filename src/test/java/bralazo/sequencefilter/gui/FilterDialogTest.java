package bralazo.sequencefilter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FilterDialogTest {
	/** The first component of the type, with the text when one is given. */
	private static Component find(Container container, Class type, String text) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return c;
			Component inner = (c instanceof Container) ? find((Container) c, type, text) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static JDialog showingSetDialog() throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Set Method Filter".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("the edit form did not open");
	}

	@Test
	public void editShowsEachSameBoxAsStoredAndOkKeepsIt() throws Exception {
		Traces.openMainWindow();
		SequenceModel model = new SequenceModel(Traces.load("void app.Main(0).main(){", "}"));
		SwingUtilities.invokeAndWait(() -> SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, "filtered"));
		JTabbedPane tabs = (JTabbedPane) find(FilterDialog.getInstance().getContentPane(), JTabbedPane.class, null);
		Container methodTab = (Container) tabs.getComponentAt(FilterDialog.METHOD_FILTER);
		JTable table = (JTable) find(methodTab, JTable.class, null);
		MethodFilterTableModel rows = (MethodFilterTableModel) table.getModel();

		String[] boxes = {"Sama pacakge", "Sama class", "Same id"};
		for (int same = 0; same < boxes.length; same++) {
			rows.addMethodFilter(new MethodFilter("filtered", 0, "*", "*", "*", "*", "*", "*", "*",
					same == 0, same == 1, same == 2));
			int row = rows.getRowCount() - 1;
			table.setRowSelectionInterval(row, row);
			SwingUtilities.invokeLater(() -> ((AbstractButton) find(methodTab, AbstractButton.class, "edit")).doClick());
			JDialog form = showingSetDialog();
			for (int box = 0; box < boxes.length; box++)
				assertEquals(boxes[box], box == same, ((AbstractButton) find(form.getContentPane(), AbstractButton.class, boxes[box])).isSelected());
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(form.getContentPane(), AbstractButton.class, "OK")).doClick());

			MethodFilter kept = (MethodFilter) rows.getFilter(row);
			assertTrue(boxes[same], kept.isSamePackage() == (same == 0) && kept.isSameClass() == (same == 1)
					&& kept.isSameId() == (same == 2));
		}
	}
}
