package bralazo.profiler;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void profileReturnsTheLogTheCommandWrote() throws Exception {
		File current = new File(".").getAbsoluteFile().getParentFile();
		File logDirectory = dir.newFolder("log");
		dir.newFile("log/old.log");
		File trace = Traces.write("void app.Main(0).main(){", "int app.Foo(1).calc(){", "}", "}");
		String command = "cp " + trace.getAbsolutePath() + " " + logDirectory.getAbsolutePath() + "/new.log";
		try {
			List logs = Profiler.profile(new File(current, Profiler.PROFILER_NAME), logDirectory,
					command, new ArrayList(), current, null);

			assertEquals(1, logs.size());
			LogFile log = (LogFile) logs.get(0);
			assertEquals("new.log", log.getName());
			assertEquals(2, log.getMethodCallNum());
		} finally {
			// profiler.ini is named with a Windows separator
			new File(current.getAbsolutePath() + "\\profiler.ini").delete();
		}
	}
}
