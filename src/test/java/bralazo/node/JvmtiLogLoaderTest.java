/*
 * Writes a log in which '@thread' lines give thread numbers their names and every other line
 * starts with its thread number. It then checks that load returns the names main and worker, that
 * the file is closed afterwards, and that the manager holds one call tree per thread, keyed by the
 * log path followed by the name.
 */
package bralazo.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bralazo.Traces;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JvmtiLogLoaderTest {
	@Test
	public void loadsOneTreePerThreadUnderPathAndName() throws Exception {
		File log = Traces.write(
				"@thread 2 worker",
				"@thread 1 main",
				"1 0x00001200 Lapp/Main; main ([Ljava/lang/String;I)V 1",
				"2 static Lapp/Util; help ()V 3",
				"1 static Lapp/Util; help ()V 3",
				"2 }",
				"1 }",
				"1 }");

		// main comes first in the result although worker is declared first in the log.
		assertArrayEquals(new Object[] {"main", "worker"}, JvmtiLogLoader.load(log));
		assertFalse(Traces.isOpen(log));

		NodeList top = CallTreeManager.getInstance().getCallTree(log.toString() + "main").getTopNodeList();
		assertEquals(1, top.size());
		CallNode main = (CallNode) top.get(0);
		assertEquals("app.Main.main", main.getFullClassName() + "." + main.getMethodName());
		// The descriptor ([Ljava/lang/String;I)V gives two argument types: java.lang.String[] and
		// int.
		assertEquals(Arrays.asList("java.lang.String[]", "int"), Arrays.asList(main.getFullArgs()));
		assertEquals(1, main.getChildren().size());
		CallNode help = (CallNode) main.getChildren().get(0);
		assertEquals("help", help.getMethodName());
		assertEquals(0, help.getArgc());
		// The static call on thread 1 has the id set {0}.
		assertEquals(Collections.singleton(0), help.getId());

		NodeList worker = CallTreeManager.getInstance().getCallTree(log.toString() + "worker").getTopNodeList();
		assertEquals(1, worker.size());
		assertEquals("help", ((CallNode) worker.get(0)).getMethodName());
		// Thread 2's help gets no children, since its next line for that thread is its closing
		// brace.
		assertEquals(0, ((CallNode) worker.get(0)).getChildren().size());
	}
}
