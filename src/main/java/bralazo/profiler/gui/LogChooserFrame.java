/*
 * Window that wraps a LogChooser over a fresh LogChooserModel in a scroll pane sized 300 by 200.
 * Callers fill the table through getLogChooserModel, and the window is centred on its owner each
 * time it is shown.
 */
package bralazo.profiler.gui;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class LogChooserFrame extends JFrame
{
	private LogChooser table;
	private LogChooserModel model;
	private JScrollPane scroll;
	
	private final JFrame OWNER;
	
	public LogChooserFrame(JFrame owner)
	{
		super("Log Files");
		
		OWNER = owner;

		final Container cp = this.getContentPane();

		this.model = new LogChooserModel();
		this.table = new LogChooser(model);
		
		this.scroll = new JScrollPane(table);

		final Dimension size = new Dimension(300, 200);
		this.scroll.setPreferredSize(size);
		this.table.setPreferredScrollableViewportSize(size);

		cp.add(this.scroll);

	}
	
	public LogChooser getLogChooser() {return this.table;}
	
	public LogChooserModel getLogChooserModel() {return this.model;}
	
	public JScrollPane getScroll() {return this.scroll;}
	
	public void setVisible(boolean visible)
	{
		// Recentring happens only when the window is shown, so hiding it does not move it.
		if(visible) this.setLocationRelativeTo(OWNER);
		super.setVisible(visible);
	}
}
