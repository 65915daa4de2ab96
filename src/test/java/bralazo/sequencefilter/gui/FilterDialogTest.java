package bralazo.sequencefilter.gui;

import static bralazo.Traces.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FilterDialogTest {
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
			JDialog form = Traces.showingDialog("Set Method Filter");
			for (int box = 0; box < boxes.length; box++)
				assertEquals(boxes[box], box == same, ((AbstractButton) find(form.getContentPane(), AbstractButton.class, boxes[box])).isSelected());
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(form.getContentPane(), AbstractButton.class, "OK")).doClick());

			MethodFilter kept = (MethodFilter) rows.getFilter(row);
			assertTrue(boxes[same], kept.isSamePackage() == (same == 0) && kept.isSameClass() == (same == 1)
					&& kept.isSameId() == (same == 2));
		}
	}
}
