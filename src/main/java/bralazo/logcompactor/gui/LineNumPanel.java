/*
 * Small panel that prints a current and a maximum count as "now/max". setNowLine repaints but
 * setMaxLine does not, so set the maximum first.
 */
package bralazo.logcompactor.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * &lt;Class&gt;LineNumPanel<br> 
 * &lt;Brief&gt;:This class Displays the line number<br>
 */
public class LineNumPanel extends JPanel{
	int nowLine = 0;
	int maxLine = 0;
	
	public LineNumPanel(){
		setPreferredSize(new Dimension(10, 20));
		setMinimumSize(new Dimension(1, 20));
	}
	
	public void setMaxLine(int line) {
		maxLine = line;
	}
	
	public void setNowLine(int line){
		nowLine = line;
		repaint();
	}
	
	public void paint(Graphics g){
		super.paint(g);
		// The baseline at one font height keeps the text inside the panel's top row.
		g.drawString(nowLine + "/" + maxLine, 5, g.getFontMetrics().getHeight());
	}
}
