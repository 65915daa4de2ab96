/*
 * Coordinates one diagram's canvases: it holds the model and passes it to the diagram, header and
 * map canvases, and shares the layout constants they draw with. Clicking or dragging on the map
 * scrolls the diagram to the matching object column and sequence row, and scrolling the diagram
 * repaints the map and header. The map canvas is shared, so one adjuster takes it with
 * setMapCanvas and releases it with removeMapCanvas.
 */
package bralazo.sequencer.gui;

import bralazo.sequencer.SequenceModel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollPane;

public class SequenceDiagramsAdjuster{
	protected static Insets MARGIN = new Insets(5,20,10,10);
	protected static int MINIMUM_OBJECTS_SPACE = 10;
	protected static int OBJECT_WIDTH = 100;
	protected static int OBJECT_HEIGHT = 70;
	protected static int SEQUENCE_SPACE = 30;
	protected static int CALLED_SIZE = 6;

	private SequenceDiagramCanvas sdc;
	private SequenceObjectCanvas soc;
	private SequenceMapCanvas smc;
	private SequenceModel model;

	private MouseListener smcMouseListener = new MouseAdapter(){
		public void mouseClicked(MouseEvent e) {
			Point p = e.getPoint();
			Insets margin = SequenceMapCanvas.MARGIN;
			// Removes the map margin and divides by the map's per-column and per-row rates, then
			// adds one to the row; e.g. 40 pixels below the margin at a y-rate of 4 gives row 11.
			moveSdc((p.getX()-margin.left)/smc.getXRate(), (p.getY()-margin.top)/smc.getYRate()+1);
		}
	};

	private MouseMotionListener smcMouseMotionListener = new MouseMotionAdapter(){
		public void mouseDragged(MouseEvent e){
			Point p = e.getPoint();
			Insets margin = SequenceMapCanvas.MARGIN;
			moveSdc((p.getX()-margin.left)/smc.getXRate(), (p.getY()-margin.top)/smc.getYRate()+1);
		}
	};

	private AdjustmentListener sdcScrollListener = new AdjustmentListener(){
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if(smc != null)
				smc.repaint();
			if(soc != null)
				soc.repaint();
		}
	};

	/**
	 * The column gap grows with call depth: depth 3 gives 3*6 = 18, while depth 1 gives 6 and
	 * falls back to the minimum of 10.
	 */
	protected int getPreferredObjectsSpace(){
		if(model == null)
			return MINIMUM_OBJECTS_SPACE;
		int space = model.getMaxCallDepth()*CALLED_SIZE;

		if(space > MINIMUM_OBJECTS_SPACE)
			return space;
		else
			return MINIMUM_OBJECTS_SPACE;
	}

	protected void setDiagramCanvas(SequenceDiagramCanvas _sdc){
		sdc = _sdc;
		// The canvas must already sit inside a JScrollPane when it is set, or its scroll bars are
		// never listened to.
		JScrollPane diagramScroll = getParentJScrollPane(sdc);
		if(diagramScroll != null){
			diagramScroll.getHorizontalScrollBar().addAdjustmentListener(sdcScrollListener);
			diagramScroll.getVerticalScrollBar().addAdjustmentListener(sdcScrollListener);
		}
		sdc.setSequenceDiagramsAdjuster(this);
	}

	protected void setObjectCanvas(SequenceObjectCanvas soc){
		this.soc = soc;
		soc.setSequenceDiagramsAdjuster(this);
	}
	
	protected void setMapCanvas(SequenceMapCanvas _smc){
		smc = _smc;
		if(smc != null){
			smc.setModel(getModel());
			smc.addMouseListener(smcMouseListener);
			smc.addMouseMotionListener(smcMouseMotionListener);
			smc.setSequenceDiagramsAdjuster(this);
		}
	}
	
	protected void removeMapCanvas(){
		if(smc != null){
			smc.removeMouseListener(smcMouseListener);
			smc.removeMouseMotionListener(smcMouseMotionListener);
			smc.setSequenceDiagramsAdjuster(null);
			smc = null;
		}
	}

	protected Rectangle getDiagramCanvasViewRange(){
		return sdc.getViewRange();
	}
	
	public void moveSdc(double objectNum, double sequenceNum){
		if(sdc == null)
			return;

		sdc.scroll((int)objectNum, (int)sequenceNum);
	}

	public Rectangle translateCoordinates(Rectangle sdcCoordinates){
		// The map's rate per column or row is divided by the diagram's column width or row height.
		// E.g. an x-rate of 11 over a column of 10+100 gives 0.1, so a diagram x of 550 becomes
		// 55.
		double xrate = (double)smc.getXRate()/(getPreferredObjectsSpace()+OBJECT_WIDTH);
		double yrate = (double)smc.getYRate()/SEQUENCE_SPACE;
		int x = (int)(sdcCoordinates.x*xrate);
		int y = (int)(sdcCoordinates.y*yrate);
		int width = (int)(sdcCoordinates.width*xrate);
		int height = (int)(sdcCoordinates.height*yrate);
		return new Rectangle(x,y,width,height);
	}

	private JScrollPane getParentJScrollPane(Component comp){
		// Walks up the parent chain to the nearest JScrollPane; the loop ends with comp null if
		// there is none.
		while((comp=comp.getParent()) != null)
			if(comp instanceof JScrollPane)
				break;
		
		if(comp != null)
			return (JScrollPane)comp;
		else
			return null;
	}
	
	public SequenceModel getModel(){ return model; }
	/**
	 * Canvases not yet set are skipped. setMapCanvas passes the model on by itself, but the
	 * diagram and header canvases receive it only here.
	 */
	public void setModel(SequenceModel model) {
		this.model = model;
		if(sdc != null)
			sdc.setModel(model);
		if(smc != null)
			smc.setModel(model);
		if(soc != null)
			soc.setModel(model);
	}
}
