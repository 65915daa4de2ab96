package bralazo.logcompactor.gui;

import static org.junit.Assert.assertEquals;

import bralazo.Traces;
import bralazo.node.CallTree;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class LogTextAreaTest {
	private LogTextArea area;

	@Before
	public void loadTree() throws Exception {
		// rows: 0 main, 1 get, 2 }, 3 calc, 4 get, 5 }, 6 }, 7 }
		CallTree tree = Traces.load(
				"void app.Main(0).main(){",
				"int app.Foo(1).get(){", "}",
				"int app.Foo(1).calc(int){",
				"int app.Bar(2).get(){", "}",
				"}",
				"}");
		LogTextAreaFrame frame = new LogTextAreaFrame();
		frame.load(tree.getTopNodeList());
		area = frame.getTextArea();
	}

	@Test
	public void searchSelectsTheMatchingEntrysRows() {
		assertEquals(3, area.search("calc", 0, LogTextArea.SERCH_DOWN));
		assertEquals(6, area.getSelectedEnd());
		assertEquals(1, area.searchUp("get"));
		assertEquals(2, area.getSelectedEnd());
		assertEquals(4, area.searchDown());
		assertEquals(5, area.getSelectedEnd());
	}

	@Test
	public void doubleClickFoldsAnEntryAndSelectsItsRows() {
		area.paint(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		int y = 3 * area.getCharHeight() + 1;
		for (int clicks = 1; clicks <= 2; clicks++)
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, y, clicks, false, MouseEvent.BUTTON1));
		assertEquals(6, area.getLineCount());
		assertEquals(4, area.getSelectedEnd());

		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, y, 2, false, MouseEvent.BUTTON1));
		assertEquals(8, area.getLineCount());
		assertEquals(6, area.getSelectedEnd());
	}
}
