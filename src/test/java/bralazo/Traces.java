package bralazo;

import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.sequencer.gui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Writes trace-log lines to a temporary file and reads them as the program does, opens the main
 * window as the program's start does, and finds the dialogs and components a user sees.
 */
public class Traces {
	public static File write(String... lines) throws IOException {
		File file = File.createTempFile("trace", ".log");
		// Deleted when the JVM exits, so runs leave no trace files behind.
		file.deleteOnExit();
		// Each string becomes one log line, ended by the platform's line separator.
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	public static CallTree load(String... lines) throws IOException {
		return CallTreeManager.getInstance().makeCallTree(write(lines));
	}

	public static MainFrame openMainWindow() throws Exception {
		// invokeAndWait builds the window on the event thread and returns once it is done.
		SwingUtilities.invokeAndWait(() -> {
			// Starting only when hidden keeps one main window for all tests in the same JVM.
			if (!MainFrame.getInstance().isVisible())
				MainFrame.main(new String[0]);
		});
		return MainFrame.getInstance();
	}

	/** The first component of the type, with the button text or border title when one is given. */
	public static Component find(Container container, Class type, String text) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component c = container.getComponent(i);
			if (type.isInstance(c) && (text == null || text.equals(label(c))))
				return c;
			// Depth first, so a match inside an earlier child wins over a later sibling.
			Component inner = (c instanceof Container) ? find((Container) c, type, text) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static String label(Component c) {
		if (c instanceof AbstractButton)
			return ((AbstractButton) c).getText();
		if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder)
			return ((TitledBorder) ((JComponent) c).getBorder()).getTitle();
		// A component with neither button text nor a titled border matches only a null text.
		return null;
	}

	/** Whether this process holds the file open, as Linux lists its open files in /proc/self/fd. */
	public static boolean isOpen(File file) throws IOException {
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				// Each entry links to an opened file; comparing canonical paths keeps links in the
				// file's own path from hiding it.
				if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()))
					return true;
			} catch (IOException gone) {
				// closed while listed
			}
		return false;
	}

	/** Waits for a dialog with the title to show. */
	public static JDialog showingDialog(String title) throws InterruptedException {
		// 100 tries 50 ms apart give the dialog about 5 seconds to show.
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError(title + " did not open");
	}
}
