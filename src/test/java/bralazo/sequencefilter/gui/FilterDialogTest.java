/*
 * Covers the method tab of the filter dialog, the check-text pattern panel and two filters that
 * unify objects. The first test adds one method filter per "same" box. For each, it opens the edit
 * form on that row, checks that only that box is ticked, presses OK and checks that the stored
 * filter keeps the same three flags. fooCalls builds a three-call trace and replaces each call's
 * id set. It then adds the filter and renews the model, so a test can count the objects that
 * remain.
 */
package bralazo.sequencefilter.gui;

import static bralazo.Traces.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.library.CheckTextFieldPanel;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.Node;
import bralazo.sequencefilter.IPreObjectFilter;
import bralazo.sequencefilter.ObjectUnifyFilter;
import bralazo.sequencefilter.UnifidableIdsFilter;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.Container;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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
			// Every pattern is a wildcard, and only the flag at index same is true.
			rows.addMethodFilter(new MethodFilter("filtered", 0, "*", "*", "*", "*", "*", "*", "*",
					same == 0, same == 1, same == 2));
			// The new filter is the last row, which is selected for editing.
			int row = rows.getRowCount() - 1;
			table.setRowSelectionInterval(row, row);
			// invokeLater, so this thread can wait for the edit form while the event thread opens
			// it.
			SwingUtilities.invokeLater(() -> ((AbstractButton) find(methodTab, AbstractButton.class, "edit")).doClick());
			JDialog form = Traces.showingDialog("Set Method Filter");
			for (int box = 0; box < boxes.length; box++)
				assertEquals(boxes[box], box == same, ((AbstractButton) find(form.getContentPane(), AbstractButton.class, boxes[box])).isSelected());
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(form.getContentPane(), AbstractButton.class, "OK")).doClick());

			// The filter read back from the same row after OK has to carry the same flags.
			MethodFilter kept = (MethodFilter) rows.getFilter(row);
			assertTrue(boxes[same], kept.isSamePackage() == (same == 0) && kept.isSameClass() == (same == 1)
					&& kept.isSameId() == (same == 2));
		}
	}

	@Test
	public void aDisabledPatternKeepsItsCheckedTextUneditable() {
		CheckTextFieldPanel pattern = new CheckTextFieldPanel("Specify object ID.", "*");
		((AbstractButton) find(pattern, AbstractButton.class, "Specify object ID.")).doClick();
		JTextField text = (JTextField) find(pattern, JTextField.class, null);
		// Ticking the check box enables its text field.
		assertTrue(text.isEnabled());
		pattern.setEnabled(false);
		// Disabling the panel disables the text field; enabling it again restores the enabled
		// state that the ticked box gives.
		assertFalse(text.isEnabled());
		pattern.setEnabled(true);
		assertTrue(text.isEnabled());
	}

	/** A trace of three Foo calls whose nodes carry the id sets, as folded loops leave them. */
	private static SequenceModel fooCalls(IPreObjectFilter filter, Integer[]... ids) throws Exception {
		CallTree tree = Traces.load("void app.Main(0).main(){", "void app.Foo(1).a(){", "}", "void app.Foo(2).b(){", "}",
				"void app.Foo(3).c(){", "}", "}");
		List foos = ((Node) tree.getTopNodeList().get(0)).getChildren();
		// Each array replaces one call's id set, in order; calls beyond the arrays keep the ids
		// from the trace.
		for (int i = 0; i < ids.length; i++)
			((CallNode) foos.get(i)).setId(new TreeSet(Arrays.asList(ids[i])));
		SequenceModel model = new SequenceModel(tree);
		model.addPreObjectFilter(filter);
		// renew runs after the filter is added, so the model applies it.
		model.renew();
		return model;
	}

	@Test
	public void unifyFiltersJoinTheirCallsIntoOneObjectWithAllTheirIds() throws Exception {
		// the third call's ids meet both earlier groups, which merge
		SequenceModel merged = fooCalls(new UnifidableIdsFilter(), new Integer[] {1, 2}, new Integer[] {3, 4},
				new Integer[] {2, 3});
		// {1,2} and {3,4} share no id, but {2,3} meets both, so all three calls join. Two objects
		// remain, and the merged Foo at index 1 holds ids 1 to 4.
		assertEquals(2, merged.getObjectNum());
		assertEquals(new TreeSet(Arrays.asList(1, 2, 3, 4)), merged.getObject(1).getIds());

		// a containment filter for id 1 takes calls that carry more ids
		SequenceModel unified = fooCalls(new ObjectUnifyFilter("app", "Foo", Collections.singleton(1), true),
				new Integer[] {1, 2}, new Integer[] {1, 3}, new Integer[] {9});
		// {1,2} and {1,3} both contain 1 and join as {1,2,3}. {9} stays apart, which leaves three
		// objects.
		assertEquals(3, unified.getObjectNum());
		assertEquals(new TreeSet(Arrays.asList(1, 2, 3)), unified.getObject(1).getIds());
	}
}
