/*
 * Opens the profile dialog from the main window's menu, fills its fields and checks the command it
 * builds. The command has java with the profiler options, the vm option, the classpath, the main
 * class and the arguments. A jar switches to -jar, and a class folder gets a trailing backslash. A
 * profiler path that does not exist then gives an error and leaves the dialog open.
 */
package bralazo.profiler.gui;

import static bralazo.Traces.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;

import java.awt.Container;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileDialogTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Finds the component whose border title is the given name, then the first text field inside
	 * it.
	 */
	private static JTextField field(Container dialog, String title) {
		return (JTextField) find((Container) find(dialog, JComponent.class, title), JTextField.class, null);
	}

	@Test
	public void targetBuildsTheCommandAndAMissingProfilerStartsNothing() throws Exception {
		// Menu index 2 is the third menu; its first item opens the dialog.
		AbstractButton profileAs = Traces.openMainWindow().getJMenuBar().getMenu(2).getItem(0);
		// invokeLater, so this thread can wait for the dialog while the event thread shows it.
		SwingUtilities.invokeLater(() -> profileAs.doClick());
		JDialog dialog = Traces.showingDialog("Setting profiler option");
		Container pane = dialog.getContentPane();
		try {
			SwingUtilities.invokeAndWait(() -> {
				field(pane, "Main").setText("app.Main");
				field(pane, "args").setText("one two");
				field(pane, "vm options").setText("-Xmx64m");
			});
			// java.class.path is split on ';' only; here its one entry ends in a jar's name, so it
			// gets no backslash
			String classpath = new File(System.getProperty("java.class.path")).getAbsolutePath();
			String command = field(pane, "Execute command").getText();
			// The command the dialog returns matches the text shown in its field.
			assertEquals(command, ProfileDialog.getInstance().getCommand());
			// Splitting on runs of spaces makes the comparison ignore how many spaces separate the
			// tokens.
			assertEquals(Arrays.asList("java", "-Xrunprofiler", "-Djava.compiler=NONE", "-Xdebug", "-Xmx64m",
					"-classpath", classpath, "app.Main", "one", "two"), Arrays.asList(command.split(" +")));

			// a typed jar is launched with -jar, and a class again without it
			SwingUtilities.invokeAndWait(() -> field(pane, "Main").setText("app.jar"));
			assertTrue(Arrays.asList(field(pane, "Execute command").getText().split(" +")).contains("-jar"));
			SwingUtilities.invokeAndWait(() -> field(pane, "Main").setText("app.Main"));
			// Typing the class again brings back exactly the earlier command.
			assertEquals(command, field(pane, "Execute command").getText());

			// a class folder ends with a backslash, also under a folder with a dot in its name
			File classes = dir.newFolder("lib.d", "classes");
			SwingUtilities.invokeAndWait(() -> field(pane, "classpath").setText(classes.getPath()));
			// The backslash follows the absolute folder path directly, before the next space.
			assertTrue(field(pane, "Execute command").getText().contains(" " + classes.getAbsolutePath() + "\\ "));

			// The path points to a folder named none, which is not created here.
			SwingUtilities.invokeAndWait(() -> field(pane, "Profiler path").setText(new File("none", "profiler.dll").getAbsolutePath()));
			SwingUtilities.invokeLater(() -> ((AbstractButton) find(pane, AbstractButton.class, "Profile")).doClick());
			JDialog error = Traces.showingDialog("Profile Error");
			assertEquals("profiler.dll not found.", ((JOptionPane) find(error.getContentPane(), JOptionPane.class, null)).getMessage());
			SwingUtilities.invokeAndWait(() -> error.setVisible(false));
			// The empty invokeAndWait lets events from closing the error run before the dialog is
			// checked.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue("the dialog closed as a started run does", dialog.isVisible());
		} finally {
			// Hidden in finally so a failed assertion leaves no dialog showing for later tests.
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		}
	}
}
