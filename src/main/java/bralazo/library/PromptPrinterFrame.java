/*
 * Holds one prompt window, created when the class loads, showing a PromptPrinterCanvas in a scroll
 * pane. Callers get the window with getInstance and print through getPrinter.
 */
package bralazo.library;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/** 
 * Frame that shows prompt output.
 * "SINGLETON" Design Pattern is used in this class.
 *
 */
public class PromptPrinterFrame extends JFrame{
	private PromptPrinterCanvas promptPrinterCanvas = null;
	private static PromptPrinterFrame singleton = new PromptPrinterFrame("Prompt");
	
	/**
	 * A private constructor keeps the static field as the only instance.
	 */
	private PromptPrinterFrame(String label) {
		super(label);
		Container cp = getContentPane();
		promptPrinterCanvas = new PromptPrinterCanvas();
		JScrollPane scroll = new JScrollPane(promptPrinterCanvas);
		// Lines wider than the window are cut off rather than scrolled sideways.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.getVerticalScrollBar().setUnitIncrement(30);
		cp.add(scroll);
		pack();
	}
	
	public static PromptPrinterFrame getInstance() {
		return singleton;
	}
	
	public PromptPrinter getPrinter() {
		return promptPrinterCanvas;
	}
	
}
