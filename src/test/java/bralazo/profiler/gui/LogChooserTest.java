/*
 * Opens the main window and hands the log chooser a well-formed trace and one whose object id is
 * not a number. It double-clicks each row in turn. The good log adds a diagram tab named after the
 * file and selects it. The bad one shows the format error dialog and adds no tab.
 */
package bralazo.profiler.gui;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;
import bralazo.profiler.LogFile;
import bralazo.sequencer.gui.InformationTabbedPane;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LogChooserTest {
	/** Presses, releases and clicks the row twice, as a double-click does. */
	private static void doubleClick(LogChooser chooser, int row) {
		// The clicks land five pixels into the first column, halfway down the row.
		Rectangle cell = chooser.getCellRect(row, 0, true);
		int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
		// The second round carries click count 2, which a double-click handler checks for.
		for (int count = 1; count <= 2; count++)
			for (int id : ids)
				chooser.dispatchEvent(new MouseEvent(chooser, id, 0, InputEvent.BUTTON1_MASK,
						cell.x + 5, cell.y + cell.height / 2, count, false, MouseEvent.BUTTON1));
	}

	@Test
	public void doubleClickOpensTheLogOrShowsTheFormatError() throws Exception {
		Traces.openMainWindow();
		File good = Traces.write("void app.Main(0).main(){", "int app.Foo(1).calc(){", "}", "}");
		File bad = Traces.write("void app.Main(x).main(){", "}");
		LogChooser chooser = InformationTabbedPane.getInstance().getLogChooser();
		SequenceDiagramTabbedPane tabs = SequenceDiagramTabbedPane.getInstance();
		// as the profile dialog hands over the logs of a run
		SwingUtilities.invokeAndWait(() -> ((LogChooserModel) chooser.getModel())
				.setLogList(Arrays.asList(new LogFile(good), new LogFile(bad))));
		int before = tabs.getTabCount();

		SwingUtilities.invokeAndWait(() -> doubleClick(chooser, 0));
		assertEquals(before + 1, tabs.getTabCount());
		assertEquals(good.getName(), tabs.getTitleAt(tabs.getSelectedIndex()));

		// invokeLater, so this thread can wait for the error dialog while the event thread shows
		// it.
		SwingUtilities.invokeLater(() -> doubleClick(chooser, 1));
		JDialog error = Traces.showingDialog("File format error.");
		SwingUtilities.invokeAndWait(() -> error.setVisible(false));
		// The empty invokeAndWait lets events queued by closing the dialog run before the tab
		// count is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before + 1, tabs.getTabCount());
	}
}
