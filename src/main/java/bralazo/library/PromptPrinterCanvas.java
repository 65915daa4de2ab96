/*
 * Keeps every printed line with its stream type and draws them top to bottom, in red for the error
 * stream and black otherwise. println makes the panel tall enough for one spare line, using the
 * line height from the last paint. It then scrolls any enclosing scroll pane to the bottom.
 */
package bralazo.library;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/** 
 * Prompt printer canvas.
 *
 */
public class PromptPrinterCanvas extends JPanel implements PromptPrinter{
	
	private JScrollBar scrollBar  = null;
	private List texts = new ArrayList();
	/**
	 * Stays 0 until the first paint, so println cannot grow the panel before then.
	 */
	private int charHeight = 0;

	
	public PromptPrinterCanvas() {
		super();
		setBackground(Color.WHITE);
	}
	
	/**
	 * Adds specified text and its type to inner list.
	 */
	public void println(String text, int type) {
		texts.add(new Pair(text, new Integer(type)));
		// With 4 stored lines and a 15-pixel font, this gives (4+1)*15 = 75.
		int needHeight = (texts.size() + 1) * charHeight;
		if(getSize().getHeight() < needHeight) {
			setSize((int)getSize().getWidth(), needHeight);
			// Setting the preferred size as well lets an enclosing scroll pane see the new height.
			setPreferredSize(new Dimension((int)getSize().getWidth(), needHeight));
		}
		scrollEnd();
		repaint();
	}
	
	/**
	 * Clear text buffer
	 */
	public void clear() {
		texts.clear();

		repaint();
	}
	
	/**
	 * Called by repaint method
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		charHeight = g.getFontMetrics().getHeight();
		
		int size = texts.size();
		for(int i = 0; i < size; i++) {
			Pair text = (Pair)texts.get(i);
			int mode = ((Integer)text.getO2()).intValue();
			if(mode == STD_ERROR) {
				g.setColor(Color.RED);
			} else
				g.setColor(Color.BLACK);
			// The baseline of line i is at charHeight*(i+1), 3 pixels from the left edge.
			g.drawString((String)text.getO1(), 3, charHeight * (i + 1));
		}
	}

	/**
	 * Scroll down the scroll bar.
	 */
	private void scrollEnd() {
		// The scroll bar is found once by walking up to the nearest JScrollPane and then cached.
		// Without one, the method returns and retries on the next call.
		if(scrollBar == null) {
			Component comp = this;
			while((comp = comp.getParent()) != null && !(comp instanceof JScrollPane));
			if(comp == null)
				return;
			else {
				scrollBar = ((JScrollPane)comp).getVerticalScrollBar();
			}
		}
		System.out.println("test");
		BoundedRangeModel model = scrollBar.getModel();
        // Maximum minus extent is the highest value the model allows, so the view lands on the
        // last line.
        model.setValue((model.getMaximum() - model.getExtent()));
    }

}
