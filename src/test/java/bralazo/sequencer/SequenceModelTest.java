package bralazo.sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import bralazo.Traces;
import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;

import java.io.File;

import org.junit.Test;

public class SequenceModelTest {
	@Test
	public void loadsTraceIntoObjectsCallsReturnsAndBars() throws Exception {
		// The comment line and the blank line give no rows, and the text after add's closing brace
		// gives an exception row instead of a return.
		CallTree tree = Traces.load(
				"// comment",
				"void app.Main(0).main(java.lang.String[]){",
				"void app.Foo(11).<init>(){",
				"}",
				"",
				"int app.Foo(11).calc(int){",
				"int app.Bar(22).add(int,int){",
				"} java.lang.ArithmeticException",
				"}",
				"}");
		SequenceModel model = new SequenceModel(tree);

		// Foo(11) is called twice but makes one object; objects keep the order in which they first
		// appear.
		assertEquals(3, model.getObjectNum());
		assertEquals("Main", model.getObject(0).getClassName());
		assertEquals("Foo", model.getObject(1).getClassName());
		assertEquals("Bar", model.getObject(2).getClassName());

		// call, constructor call and its void return, calc, add and its exception, calc's
		// return, main's void return
		int[] types = {0, 0, 2, 0, 0, 5, 1, 2};
		assertEquals(types.length, model.getSequenceNum());
		for (int i = 0; i < types.length; i++)
			assertEquals("row " + i, types[i], model.getSequence(i).getType());
		assertEquals("add", model.getSequence(4).getNode().getMethodName());
		assertEquals(model.getObject(2), model.getSequence(4).getEnd());

		SequenceObject foo = model.getObject(1);
		// calc's bar: rows are counted from 1 here, so it runs from 4 to the row of its return
		assertEquals(2, foo.getCalledNum());
		// calc's call is getSequence(3) and its return getSequence(6).
		assertEquals(4, foo.getCalled(1).getStart());
		assertEquals(6, foo.getCalled(1).getEnd());
	}

	@Test
	public void nonNumericIdMakesNoTree() throws Exception {
		File bad = Traces.write("void app.Main(x).main(){", "}");
		CallTreeManager manager = CallTreeManager.getInstance();
		assertNull(manager.makeCallTree(bad));
		assertFalse(Traces.isOpen(bad));
		// nor a key for one
		assertNull(manager.makeCallTree("bad", bad));
		// A good tree is loaded, so "bad" is looked up in a manager that holds trees.
		manager.makeCallTree(Traces.write("void app.Main(0).main(){", "}"));
		assertNull(manager.getCallTree("bad"));
	}
}
