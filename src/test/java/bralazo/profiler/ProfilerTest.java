/*
 * Runs shell commands through Profiler.profile from the working directory and checks the results.
 * One test checks the log the command wrote into the log folder. Another checks that output
 * reaches the console when no prompt is given, and a third that a prompt reads every error line.
 * Each run deletes the profiler.ini it leaves, inside finally, so a failed assertion still cleans
 * up.
 */
package bralazo.profiler;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;
import bralazo.library.PromptManager;
import bralazo.library.PromptPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void profileReturnsTheLogTheCommandWrote() throws Exception {
		// The parent of the absolute path of "." is the working directory itself.
		File current = new File(".").getAbsoluteFile().getParentFile();
		File logDirectory = dir.newFolder("log");
		// old.log exists before the run, and only new.log is expected back, so a log already in
		// the folder is not returned.
		dir.newFile("log/old.log");
		File trace = Traces.write("void app.Main(0).main(){", "int app.Foo(1).calc(){", "}", "}");
		// Copying the trace into the log folder gives the run exactly one new log.
		String command = "cp " + trace.getAbsolutePath() + " " + logDirectory.getAbsolutePath() + "/new.log";
		try {
			List logs = Profiler.profile(new File(current, Profiler.PROFILER_NAME), logDirectory,
					command, new ArrayList(), current, null);

			assertEquals(1, logs.size());
			LogFile log = (LogFile) logs.get(0);
			assertEquals("new.log", log.getName());
			// The trace holds two calls, main and calc.
			assertEquals(2, log.getMethodCallNum());
		} finally {
			// profiler.ini is named with a Windows separator
			new File(current.getAbsolutePath() + "\\profiler.ini").delete();
		}
	}

	/** Profiles the command in the JVM's own directory, as the test above does. */
	private List profile(String command, PromptManager prompt) throws Exception {
		File current = new File(".").getAbsoluteFile().getParentFile();
		try {
			return Profiler.profile(new File(current, Profiler.PROFILER_NAME), dir.newFolder(), command,
					new ArrayList(), current, prompt);
		} finally {
			new File(current.getAbsolutePath() + "\\profiler.ini").delete();
		}
	}

	@Test(timeout = 20000)
	public void withoutAPromptTheOutputStillGoesToTheConsole() throws Exception {
		// more lines than a pipe holds
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			// seq prints the numbers 1 to 30000, one per line.
			profile("seq 1 30000", null);
			// Output can still be arriving after profile returns, so the loop polls for the last
			// line until the test timeout.
			while (!console.toString().endsWith("\n30000\n"))
				Thread.sleep(10);
		} finally {
			System.setOut(out);
		}
	}

	@Test(timeout = 20000)
	public void thePromptReadsErrorsWhileTheOutputIsStillOpen() throws Exception {
		// cat writes a line of error for each missing file, more than a pipe holds, and keeps
		// its output open until it ends
		StringBuffer command = new StringBuffer("cat");
		// Each of the 2000 missing files makes cat write one error line.
		for (int i = 0; i < 2000; i++)
			command.append(' ').append(new File(dir.getRoot(), "missing" + i).getAbsolutePath());
		// Synchronized because the printer can be called off the test thread; prompt.join below
		// waits for that reading to end.
		List errors = Collections.synchronizedList(new ArrayList());
		ProfilerPrompt prompt = new ProfilerPrompt(new PromptPrinter() {
			public void println(String s, int type) {
				if (type == PromptPrinter.STD_ERROR)
					errors.add(s);
			}

			public void clear() {
			}
		});
		profile(command.toString(), prompt);
		prompt.join();
		assertEquals(2000, errors.size());
	}
}
