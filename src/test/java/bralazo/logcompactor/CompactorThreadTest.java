/*
 * Loads small traces, runs one compactor thread over each and checks the node that replaces main's
 * first child. The cases are simple, object-difference and method-missing loops, recursion folded
 * into a block, and clearing compression. In the traces a signature ending in a brace opens a call
 * and a lone brace closes it, so nesting follows the braces. compact joins the thread before it
 * reads the tree, so every assertion sees the finished folding. Where a SequenceModel is built
 * before compacting, the counts it reports afterwards show that it follows the changed tree.
 */
package bralazo.logcompactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;
import bralazo.logcompactor.foldrule.MethodMissingLoopRule;
import bralazo.logcompactor.foldrule.ObjectDifferenceLoopRule;
import bralazo.logcompactor.foldrule.SimpleLoopRule;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.MethodMissingLoopNode;
import bralazo.node.Node;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.node.SimpleLoopNode;
import bralazo.node.TopRecursiveBlockNode;
import bralazo.node.comparator.NodeTreeComparator;
import bralazo.sequencer.SequenceModel;

import java.util.List;

import org.junit.Test;

public class CompactorThreadTest {
	/** Runs the thread as Edit > Compression does and returns main's first child. */
	private static Node compact(CompactorThread thread, CallTree tree) throws InterruptedException {
		// This field is static, so once set it stays true for any later test in the same JVM.
		NodeTreeComparator.compareNotEndedNode = true;
		thread.start();
		// join blocks until the thread ends, so the tree is read only after all folding is done.
		thread.join();
		// The first top node is main, and its first child is the position the folded node takes.
		return (Node) ((Node) tree.getTopNodeList().get(0)).getChildren().get(0);
	}

	private static LoopNode loop(Class type, int times, Node node) {
		assertEquals(type, node.getClass());
		LoopNode loop = (LoopNode) node;
		// Each test folds a single run, so exactly one count is expected, read at index 0.
		assertEquals(1, loop.getLoopNums().size());
		assertEquals(times, loop.getLoopNum(0));
		return loop;
	}

	@Test
	public void simpleLoopFoldsRepeatedCallsOnOneObject() throws Exception {
		// main calls add on object 1 four times in a row.
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"int app.Calc(1).add(int,int){", "}", "int app.Calc(1).add(int,int){", "}",
				"int app.Calc(1).add(int,int){", "}", "int app.Calc(1).add(int,int){", "}",
				"}");
		SequenceModel model = new SequenceModel(tree);
		// The four identical calls fold into one SimpleLoopNode with a count of four.
		LoopNode loop = loop(SimpleLoopNode.class, 4,
				compact(new LoopCompactorThread(new SimpleLoopRule(5), tree, null, null), tree));
		// A single add remains as the representative. The model built before compacting now
		// reports one loop and four sequence rows.
		assertEquals(1, loop.getCoreChildren().size());
		assertEquals(1, model.getLoopNum());
		assertEquals(4, model.getSequenceNum());
		// a new instance of a call keeps its package and class apart
		assertEquals("app.Calc", ((CallNode) ((Node) loop.getCoreChildren().get(0)).getNewInstance()).getFullClassName());
	}

	@Test
	public void clearingCompressionExpandsLoopsFoldedInsideLoops() throws Exception {
		// a, a, b three times: the a pairs fold first, then the three (loop, b) pairs
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"void app.A(1).a(){", "}", "void app.A(1).a(){", "}", "void app.B(2).b(){", "}",
				"void app.A(1).a(){", "}", "void app.A(1).a(){", "}", "void app.B(2).b(){", "}",
				"void app.A(1).a(){", "}", "void app.A(1).a(){", "}", "void app.B(2).b(){", "}",
				"}");
		LoopNode outer = (LoopNode) compact(new LoopCompactorThread(new SimpleLoopRule(5), tree, null, null), tree);
		// The inner a-loop is kept as the first core child of the outer loop.
		assertTrue(outer.getCoreChildren().get(0) instanceof LoopNode);

		// Clearing has to expand the inner loop as well as the outer one to get all nine calls
		// back.
		tree.clearCompressedInformations();
		List calls = ((Node) tree.getTopNodeList().get(0)).getChildren();
		assertEquals(9, calls.size());
		// i % 3 == 2 picks indices 2, 5 and 8, the positions where b stood in the trace.
		for (int i = 0; i < calls.size(); i++)
			assertEquals(i % 3 == 2 ? "b" : "a", ((CallNode) calls.get(i)).getMethodName());
	}

	@Test
	public void objectDifferenceLoopFoldsOneMethodOnSeveralObjects() throws Exception {
		// The same method is called on three objects, ids 1, 2 and 3.
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"int app.Calc(1).add(int,int){", "}", "int app.Calc(2).add(int,int){", "}",
				"int app.Calc(3).add(int,int){", "}",
				"}");
		LoopNode loop = loop(ObjectDifferenceLoopNode.class, 3,
				compact(new LoopCompactorThread(new ObjectDifferenceLoopRule(5), tree, null, null), tree));
		// The single representative call carries all three object ids.
		assertEquals(3, ((CallNode) loop.getCoreChildren().get(0)).getId().size());
	}

	@Test
	public void methodMissingLoopFoldsIterationsThatLackACall() throws Exception {
		// The second step calls only get; the first and third call get and then put.
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"void app.Calc(1).step(){", "int app.Calc(1).get(){", "}", "void app.Calc(1).put(){", "}", "}",
				"void app.Calc(1).step(){", "int app.Calc(1).get(){", "}", "}",
				"void app.Calc(1).step(){", "int app.Calc(1).get(){", "}", "void app.Calc(1).put(){", "}", "}",
				"}");
		LoopNode loop = loop(MethodMissingLoopNode.class, 3,
				compact(new LoopCompactorThread(new MethodMissingLoopRule(5), tree, null, null), tree));
		// The representative step keeps two children, get and put, although one iteration had only
		// get.
		assertEquals(2, ((Node) loop.getCoreChildren().get(0)).getChildren().size());
	}

	@Test
	public void methodMissingLoopKeepsEachCallOfTheIterationThatHasMore() throws Exception {
		// x, (a, b) twice; then x, a calling log, b: the second iteration's a and b stand against
		// the first one's folded loop
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"void app.C(1).x(){", "}", "void app.C(1).a(){", "}", "void app.C(1).b(){", "}",
				"void app.C(1).a(){", "}", "void app.C(1).b(){", "}",
				"void app.C(1).x(){", "}", "void app.C(1).a(){", "void app.C(1).log(){", "}", "}",
				"void app.C(1).b(){", "}",
				"}");
		// The simple rule runs first and folds the repeated (a, b) pair. The method-missing rule
		// then works on that result in the same tree.
		compact(new LoopCompactorThread(new SimpleLoopRule(5), tree, null, null), tree);
		LoopNode loop = (LoopNode) compact(new LoopCompactorThread(new MethodMissingLoopRule(5), tree, null, null), tree);
		assertEquals(MethodMissingLoopNode.class, loop.getClass());
		List represent = loop.getCoreChildren();
		// The three core children stand for x, a and b. The a at index 1 keeps the log child from
		// the iteration that had it.
		assertEquals(3, represent.size());
		assertEquals("a", ((CallNode) represent.get(1)).getMethodName());
		assertEquals("log", ((CallNode) ((Node) represent.get(1)).getChildren().get(0)).getMethodName());
	}

	@Test
	public void recursiveCallFoldsTheRecursionIntoABlock() throws Exception {
		// fact calls itself twice more, and the innermost fact calls log.
		CallTree tree = Traces.load("void app.Main(0).main(){",
				"int app.Math(1).fact(int){", "int app.Math(1).fact(int){", "int app.Math(1).fact(int){",
				"int app.Util(2).log(){", "}", "}", "}", "}",
				"}");
		SequenceModel model = new SequenceModel(tree);
		// The outer fact is replaced by a TopRecursiveBlockNode. Its representative fact has a
		// child marked recursive, and the earlier model's first block is tagged Recursive:fact.
		Node block = compact(new RecursiveCallCompactorThread(tree), tree);
		assertTrue(block instanceof TopRecursiveBlockNode);
		CallNode represent = ((TopRecursiveBlockNode) block).getRepresentChild();
		assertEquals("fact", represent.getMethodName());
		assertTrue(((CallNode) represent.getChildren().get(0)).isRecursive());
		assertEquals("Recursive:fact", model.getBlock(0).getTag());
	}
}
