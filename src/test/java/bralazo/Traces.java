package bralazo;

import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.sequencer.gui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * Writes trace-log lines to a temporary file and reads them as the program does, and opens the
 * main window as the program's start does.
 */
public class Traces {
	public static File write(String... lines) throws IOException {
		File file = File.createTempFile("trace", ".log");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	public static CallTree load(String... lines) throws IOException {
		return CallTreeManager.getInstance().makeCallTree(write(lines));
	}

	public static MainFrame openMainWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (!MainFrame.getInstance().isVisible())
				MainFrame.main(new String[0]);
		});
		return MainFrame.getInstance();
	}
}
