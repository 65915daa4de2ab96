/*
 * Draws a scaled-down map of a sequence model, using its own scroll pane for navigation. Each
 * block becomes a rectangle, each sequence a horizontal line in its own row, each loop a short
 * vertical marker, and, when an adjuster is set, a red rectangle marks what the diagram canvas
 * currently shows. Model positions become pixels as MARGIN plus index times xRate or yRate. The
 * model comes from the adjuster when one is set, otherwise from the model field. Data changes
 * recompute the preferred size, selection changes repaint with the selected sequences in blue, and
 * dragging near the viewport edge scrolls the pane.
 */
package bralazo.sequencer.gui;

import bralazo.library.DataChangeListener;
import bralazo.library.SelectionChangeListener;
import bralazo.node.LoopNode;
import bralazo.node.MethodMissingLoopNode;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.sequencer.Called;
import bralazo.sequencer.Sequence;
import bralazo.sequencer.SequenceBlock;
import bralazo.sequencer.SequenceLoop;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.SequenceObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This canvas draws the overview of objects and their method calls.
 */
public class SequenceMapCanvas
	extends JPanel
	implements DataChangeListener, SelectionChangeListener {

	protected static final Insets MARGIN = new Insets(5, 5, 5, 5);
	/**
	 * Built by the private constructor, which sets no model, so this instance shows data only once
	 * an adjuster or model is given.
	 */
	private static final SequenceMapCanvas singleton = new SequenceMapCanvas();
	/**
	 * Width in pixels of the band inside each viewport edge where a drag starts scrolling.
	 */
	private int autoScrollDistance = 10;
	private JScrollPane scrollPane;
	private SequenceDiagramsAdjuster adjuster;
	private SequenceModel model;
	/**
	 * Pixels per object index horizontally and per sequence index vertically; the setters call
	 * neither resize nor repaint, so callers must call resize afterwards.
	 */
	private int xRate = 3;
	private int yRate = 2;
	

	
	
	private SequenceMapCanvas() {
		setBackground(Color.white);
		// Scrolls the view when the mouse is dragged near or beyond the edge of the viewport.
		this.addMouseMotionListener(new MouseMotionListener(){
			public void mouseDragged(MouseEvent event){
				int x = event.getX();
				int y = event.getY();
				if(scrollPane == null){
					return;
				}
				Rectangle rect = scrollPane.getViewport().getViewRect();
				// The scroll step grows with how far the pointer is past the band: with rect.x 100
				// and x 95, length is 95 - 110 = -15, moving the bar 15 pixels left.
				if(rect.x + autoScrollDistance > x){
					int length = x - (rect.x + autoScrollDistance);
					scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue() + length);
				} else if(rect.x + rect.width - autoScrollDistance < x){
					int length = x - (rect.x + rect.width  - autoScrollDistance);
					scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue() + length);
				}
				if(rect.y + autoScrollDistance > y){
					int length = y - (rect.y + autoScrollDistance);
					scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + length);
				} else if(rect.y + rect.height - autoScrollDistance < y){
					int length = y - (rect.y + rect.height - autoScrollDistance);
					scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + length);
				}
				
			}
			public void mouseMoved(MouseEvent event){
			}
			
		});
	}
	
	public static SequenceMapCanvas getInstance() {
		return singleton;
	}
	
	public void setScrollPane(JScrollPane scroll){
		this.scrollPane = scroll;
	}


	/**
	 * Constructor.
	 *
	 * @param model Model which this canvas will display
	 */
	public SequenceMapCanvas(final SequenceModel model) {
		setBackground(Color.white);
		setModel(model);
	}

	/**
	 * Set a SequenceDiagramsAdjuster to this SequenceMapCanvas.
	 *
	 * @param adjuster
	 *            this canvas access the model via the adjuster.
	 */
	public void setSequenceDiagramsAdjuster(final SequenceDiagramsAdjuster adjuster) {
		this.adjuster = adjuster;
	}

	/**
	 * An adjuster, once set, takes priority over the model stored by setModel.
	 */
	public SequenceModel getModel() {
		if(this.adjuster != null){
			return this.adjuster.getModel();
		} else {
			return this.model;
		}
	}

	/**
	 * Sets a model.
	 *
	 * @param model model to be bounded
	 */
	public void setModel(final SequenceModel model) {
		// Both listeners are detached from the model they were added to, the field replaced below.
		final SequenceModel oldModel = this.model;
		if (oldModel != null) {
		    oldModel.removeDataChangeListener(this);
		    oldModel.getSelectionModel().removeSelectionListener(this);
		}
		this.model = model;
		if(model != null){
		    model.addDataChangeListener(this);
		    model.getSelectionModel().addSelectionListener(this);
		}
		resize();
	}

	public void paint(final Graphics g) {
		super.paint(g);
		SequenceModel model = getModel();
		if(model == null){
			return;
		}
		// Drawing holds the model's monitor, so other code locking the same model cannot change it
		// halfway through a frame.
		synchronized(model){
			// Draw a block
			for(int i = 0; i < model.getBlockNum(); i++){
				final SequenceBlock block = model.getBlock(i);
				final int start = block.getStartIndex();
				final int end = block.getEndIndex();
				int xMin = 0;
				int xMax = 0;

				// The first sequence seeds the block's horizontal extent; a block with no
				// sequences draws nothing.
				final Iterator sequenceIt = block.getSequenceList().iterator();
				if(sequenceIt.hasNext()){
					final Sequence sequence = (Sequence) sequenceIt.next();
					xMin = sequence.getStartIndex();
					xMax = sequence.getEndIndex();
				} else {
					continue;
				}
				while (sequenceIt.hasNext()) {
		    		final Sequence nextSequence = (Sequence) sequenceIt.next();
	    			// NULL sequences never widen the block. BLOCK contributes start + 1 instead
	    			// of its end index.
	    			if(nextSequence.getType() == Sequence.NULL){
	    				continue;
	    			}
		    		// The last sequence in the list is never used to widen the extent, since the
		    		// loop stops before reading it.
		    		if (!sequenceIt.hasNext()) {
		    			break;
		    		}
		    		int tmp = nextSequence.getEndIndex();
		    		if(nextSequence.getType() == Sequence.BLOCK){
		    			tmp = nextSequence.getStartIndex()+1;
		    		}
		    		if(tmp < xMin) {
		    			xMin = tmp;
		    		}
		    		if(tmp > xMax) {
		    			xMax = tmp;
		    		}
		    	}
				// Example with xMin 2, xMax 7, start 4, end 6 and the default rates: the rectangle
				// is at (11, 13), 15 wide and 6 tall.
				g.drawRect(MARGIN.left + xMin*xRate, MARGIN.top + start*yRate,
						(xMax - xMin)*xRate, (end - start + 1)*yRate);
			}

			for (int i = 0; i < model.getSequenceNum(); i++) {
				Sequence sequence = model.getSequence(i);
				switch(sequence.getType()){
				case Sequence.NULL:
					continue;
				}
				// A sequence is highlighted if it, or its paired sequence, falls within any
				// selection kind checked by sequenceIsSelected.
				boolean isSelected = this.sequenceIsSelected(i)
					|| this.sequenceIsSelected(sequence.getPareSequence().getIndex());
				int start = sequence.getStartIndex();
				int end = sequence.getEndIndex();
				// Sequences whose start and end index are equal would draw a single point, so they
				// are skipped.
				if (start == end) {
					continue;
				}

				Color backupColor = g.getColor();
				if(isSelected){
					g.setColor(Color.BLUE);
				}
				// Sequence i is drawn on row i + 1, one yRate below the top margin for i = 0.
				g.drawLine(MARGIN.left + start*xRate, MARGIN.top + (i + 1)*yRate,
						MARGIN.left + end*xRate, MARGIN.top + (i + 1)*yRate);
				g.setColor(backupColor);
			}

			for(int i = 0; i < model.getLoopNum(); i++) {
				SequenceLoop loop = model.getLoop(i);
				int start = loop.getStart();
				int end = loop.getEnd();
				// Loops with no parent object are drawn in column 0; the depth offset puts nested
				// loops in the same column one pixel apart.
				SequenceObject object = loop.getParentObject();
				int objectIndex;
				if(object != null) {
					objectIndex = object.getIndex();
				} else {
					objectIndex = 0;
				}
				LoopNode node = loop.getNode();
				// The kind's colour is restored after the marker, so plain loops keep the default.
				final Color backupColor = g.getColor();
				if(node instanceof ObjectDifferenceLoopNode) {
					g.setColor(Color.BLUE);
				} else if(node instanceof MethodMissingLoopNode) {
					g.setColor(Color.RED);
				}
				g.drawLine(MARGIN.left + objectIndex*xRate + loop.getDepth() - 1,
						MARGIN.top + start*yRate, MARGIN.left + objectIndex*xRate + loop.getDepth() - 1,
						MARGIN.top + end*yRate);
				g.setColor(backupColor);
			}

			// The view range rectangle of DiagramCanvas
			if(this.adjuster != null){
				final Color backupColor = g.getColor();
				g.setColor(Color.RED);
				// translateCoordinates brings the diagram canvas's view range into this canvas's
				// scale.
				Rectangle viewRange = this.adjuster.translateCoordinates(this.adjuster.getDiagramCanvasViewRange());
				g.drawRect(MARGIN.left + viewRange.x, MARGIN.top + viewRange.y,
						viewRange.width, viewRange.height);
				// This needs the scroll pane to be set whenever an adjuster is set.
				Rectangle myViewRange = this.scrollPane.getViewport().getViewRect();
				// autoScroll is called whenever the red rectangle is not wholly inside this
				// viewport, but it scrolls only when the rectangle's centre is out of view.
				if(myViewRange.getX() > MARGIN.left + viewRange.x ||
				   myViewRange.getX() + myViewRange.getWidth() < MARGIN.left + viewRange.x + viewRange.width ||
				   myViewRange.getY() > MARGIN.top + viewRange.y ||
				   myViewRange.getY() + myViewRange.getHeight() < MARGIN.top + viewRange.y + viewRange.height){
					autoScroll();
				}

				g.setColor(backupColor);
			}
		}
	}

	public void resize() {
		SequenceModel model = getModel();
		if(model != null){
			synchronized(model){
				// With 40 objects, 100 sequences and the default rates the size is 120 + 10 = 130
				// by 200 + 10 = 210 pixels.
				final Dimension size =
					new Dimension(xRate*model.getObjectNum() + MARGIN.left + MARGIN.right,
								  yRate*model.getSequenceNum() + MARGIN.top + MARGIN.bottom);
				this.setPreferredSize(size);
			}
		} else {
			// With no model the canvas collapses to one pixel so the scroll pane has nothing to
			// scroll.
			this.setPreferredSize(new Dimension(1,1));
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Returns the magnification ratio in x direction.
	 * @return the magnification ratio
	 */
	public int getXRate()
	{
		return xRate;
	}

	public void setXRate(int x)
	{
		xRate = x;
	}

	/**
	 * Returns the magnification ratio in y direction.
	 * @return the magnification ratio
	 */
	public int getYRate() {
		return yRate;
	}
	
	public void setYRate(int y) {
		yRate = y;
	}

	/**
	 * Handles the notification of the DataChangeEvent.
	 */
	public void dataChanged() {
		// resize already revalidates and repaints, so the later revalidate repeats that step.
		this.resize();
		this.revalidate();
	}

	/**
	 * Handles the notification of the SelectionChangeEvent.
	 */
	public void selectionChanged() {
		this.repaint();
	}
	
	public SequenceDiagramsAdjuster getAdjuster(){
		return this.adjuster;
	}

	public void autoScroll(){
		// Centres this viewport on the centre of the diagram's view range, and does nothing if
		// that centre is already visible.
		if(this.scrollPane == null || this.adjuster == null){
			return;
		}
		Rectangle viewRange = this.adjuster.translateCoordinates(this.adjuster.getDiagramCanvasViewRange());
		int centerX = (int)(viewRange.getX() + viewRange.getWidth() / 2);
		int centerY = (int)(viewRange.getY() + viewRange.getHeight() / 2);
		Rectangle viewPortRectangle = this.scrollPane.getViewport().getViewRect();
		// Example: with the centre at (400, 300) in a 200 by 100 viewport that does not contain
		// it, the bars are set to 300 and 250; MARGIN is not added here, unlike in paint.
		if(viewPortRectangle.contains(centerX, centerY)){
			return;
		}
		int viewWidth = (int)viewPortRectangle.getWidth();
		int viewHeight = (int)viewPortRectangle.getHeight();
		this.scrollPane.getHorizontalScrollBar().setValue(centerX - viewWidth / 2);
		this.scrollPane.getVerticalScrollBar().setValue(centerY - viewHeight / 2);
			
		this.repaint();
		
	}
	
	/**
	 * Checks four selection kinds in turn and returns true at the first match: a selected
	 * sequence's index range, a selected call's range, a selected object at either end of the
	 * sequence, or a selected loop's range.
	 */
	private boolean sequenceIsSelected(int index){
		Set selectedIndexes = this.getModel().getSelectionModel().getSelectedSequenceIndex();
		Iterator selectedIt=selectedIndexes.iterator();
		int selectedIndex;
		while(selectedIt.hasNext()){
			selectedIndex = ((Integer)selectedIt.next()).intValue();
			// The range runs from the selected index up to its paired index, so a pair whose index
			// is lower than the selected one matches nothing.
			int pareIndex = this.getModel().getSequence(selectedIndex).getPareSequence().getIndex();
			if(index >= selectedIndex && index <= pareIndex){
				return true;
			}
		}
		
		Set calles = this.getModel().getSelectionModel().getSelectedCalled();
		Iterator calledIt = calles.iterator();
		while(calledIt.hasNext()){
			Called called = (Called) calledIt.next();
			if(called.getStart() <= index && called.getEnd() >= index){
				return true;
			}
		}
		Set objects = this.getModel().getSelectionModel().getSelectedObjectIndex();
		Iterator objectIt = objects.iterator();
		while(objectIt.hasNext()){
			SequenceObject object = this.getModel().getObject(((Integer)objectIt.next()).intValue());
			Sequence sequence = this.getModel().getSequence(index);
			// Objects are compared by reference, so only the model's own instances match.
			if(sequence.getStart() == object || sequence.getEnd() == object){
				return true;
			} 
		}
		
		Set loops = this.getModel().getSelectionModel().getSelectedLoops();
		Iterator loopIt = loops.iterator();
		while(loopIt.hasNext()){
			SequenceLoop loop = (SequenceLoop) loopIt.next();
			if(loop.getStart() <= index && loop.getEnd() >= index){
				return true;
			}
		}
		return false;
	}

}
