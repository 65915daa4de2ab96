package bralazo.sequencer.gui;

import bralazo.library.DataChangeListener;
import bralazo.library.SelectionChangeListener;
import bralazo.sequencefilter.gui.FilterDialog;
import bralazo.sequencefilter.gui.ObjectFilter;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.SequenceObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * This canvas draws the boxes of the objects shown in the sequence diagram.
 */
public class SequenceObjectCanvas
	extends JPanel
	implements DataChangeListener, SelectionChangeListener {

	public static final int DEFAULT_HEIGHT = 50;
	private static final Color selectionColor = new Color(204, 204, 255);
	private final JPopupMenu popup;
	private SequenceDiagramsAdjuster adjuster;
	
	private SequenceModel model;
	private int xStart;
	private int xEnd;

	/** 
	 * constructor 
	 */
	public SequenceObjectCanvas() {
		setBackground(Color.white);
		
		popup = new JPopupMenu();
		JMenuItem filterMenuItem = new JMenuItem("Filter as...");
		popup.add(filterMenuItem);
		filterMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Set selectedIndex = model.getSelectionModel().getSelectedObjectIndex();
				if(selectedIndex.size() != 1) {
					return;
				}
				// The selection must hold exactly one object, otherwise the menu action does
				// nothing.
				final SequenceObject object = model.getObject((Integer)selectedIndex.iterator().next());
				// The filter takes the title of the currently selected diagram tab.
				ObjectFilter filter = new ObjectFilter(SequenceDiagramTabbedPane.getInstance().getTitleAt(SequenceDiagramTabbedPane.getInstance().getSelectedIndex()), 
				                                       ObjectFilter.OBJECT_DELETE_FILTER,
				                                       object.getPackageName(), object.getClassName(), object.getIds().toString());
				FilterDialog dialog=FilterDialog.getInstance();
				dialog.setObjectFilterToSetDailog(filter);
				dialog.setSelectedTab(FilterDialog.OBJECT_FILTER);
				dialog.setVisibleOfSetDialog(FilterDialog.OBJECT_FILTER,true);
				dialog.apply();
				
			}
		});

		this.addMouseListener(new MouseAdapter(){
			public void mouseClicked(final MouseEvent e){				
				if(adjuster == null){
					return;
				}
				
				SequenceModel model = getModel();
				int y = e.getY() - SequenceDiagramsAdjuster.MARGIN.top;
				
				// Clicks outside the vertical band of the object boxes clear the whole selection.
				if(y < 0 || y > SequenceDiagramsAdjuster.OBJECT_HEIGHT){
					model.getSelectionModel().clearAllSelection();
					return;
				}
				
				final Rectangle viewRange = adjuster.getDiagramCanvasViewRange();
				if(viewRange == null){
					return;
				}
				
				int objectsSpace = adjuster.getPreferredObjectsSpace();
				// yStart is the first visible sequence row, less one. It is the same value
				// drawObjectTop uses as top, so clicks test visibility the same way drawing does.
				int yStart = (int)viewRange.getY() / SequenceDiagramsAdjuster.SEQUENCE_SPACE - 1;
				// index1 and index2 differ when the click lands in the gap between boxes. Only a
				// click inside a box gives equal values. Index 0 is the column before the first
				// object, so the object is index1 - 1.
				int index1 = ((int)viewRange.getX() + e.getX() - SequenceDiagramsAdjuster.MARGIN.left) / 
					(SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);
				int index2 = ((int)viewRange.getX() + objectsSpace + e.getX() - SequenceDiagramsAdjuster.MARGIN.left) /
					(SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);
				if(index1 == index2 && index1 > 0 && model.getObjectNum() >= index1){
					SequenceObject selectedObject = model.getObject(index1 - 1);
					if(selectedObject.isEnded(yStart)){
						model.getSelectionModel().clearAllSelection();
						model.getSelectionModel().setSelectedObject(index1 - 1);
						// The filter popup appears only for a right-click, after selecting the
						// object.
						if(e.getButton() == MouseEvent.BUTTON3){
							popup.show(e.getComponent(), e.getX(), e.getY());
						}			
					}					
				} else {
					model.getSelectionModel().clearAllSelection();
				}
			}
		});
	}

	/**
	 * Set a SequenceDiagramsAdjuster used to get the model and coordinates.
	 *
	 * @param adjuster the adjuster used to get the model and coordinates
	 */
	public void setSequenceDiagramsAdjuster(final SequenceDiagramsAdjuster adjuster) {
		this.adjuster = adjuster;
	}

	/**
	 * Overrides a method to draw this component.
	 */
	public void paint(final Graphics g) {
		super.paint(g);
		SequenceModel model = getModel();
		if(model != null){
			synchronized(model){
				drawObjectTop(g);
			}
		}
	}

	/**
	 * draw the top of the objects
	 * @param g graphic object
	 */
	private void drawObjectTop(final Graphics g) {
		final SequenceModel model = getModel();
		if (model == null) {
			return;
		}
		int objectsSpace = 0;
		int start = 0;
		int end = 0;
		int top = 0;
		int x;
		if(adjuster == null){
			objectsSpace = SequenceDiagramsAdjuster.MINIMUM_OBJECTS_SPACE;
			start = this.xStart;
			end   = model.getObjectNum() - 1;
			top = 0;
			x = (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)*start + SequenceDiagramsAdjuster.MARGIN.left + 1;
		} else {
			objectsSpace = adjuster.getPreferredObjectsSpace();
			final Rectangle viewRange = adjuster.getDiagramCanvasViewRange();
			if(viewRange == null){
				return;
			}
			// In the adjuster branch, start and end are the columns of the diagram's visible
			// range, clamped to the object list. x is shifted by the view's x offset so boxes line
			// up with the diagram.
			start = ((int)viewRange.getX() - SequenceDiagramsAdjuster.MARGIN.left - SequenceDiagramsAdjuster.OBJECT_WIDTH)  /
				(SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);
			end   = ((int)viewRange.getX() + (int)viewRange.getWidth() - SequenceDiagramsAdjuster.MARGIN.left) /
				(SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)  - 1;
			top = (int)viewRange.getY() / SequenceDiagramsAdjuster.SEQUENCE_SPACE - 1;
			if(start < 0){
				start = 0;
			}
			if(end >= model.getObjectList().size()){
				end = model.getObjectNum() - 1;
			}
			x = (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)*start + SequenceDiagramsAdjuster.MARGIN.left - (int)viewRange.getX() + 1;
		}
		int fontHeight = g.getFontMetrics().getHeight();
		final Set selectedSet = model.getSelectionModel().getSelectedObjectIndex();
		for(int i = start; i <= end; i++){
			final SequenceObject object = model.getObject(i);
			// x advances before drawing, so the first box sits one column past the computed start.
			x += SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace;
			// Objects for which isEnded(top) is false get no box, though x has still moved on, so
			// later boxes keep their positions.
			if(!object.isEnded(top)){
				continue;
			}
			if(selectedSet.contains(new Integer(i))){
				Color bColor = g.getColor();
				g.setColor(this.selectionColor);
				g.fillRect(x, SequenceDiagramsAdjuster.MARGIN.top,
						   SequenceDiagramsAdjuster.OBJECT_WIDTH, SequenceDiagramsAdjuster.OBJECT_HEIGHT);
				g.setColor(bColor);
			}
			g.drawRect(x, SequenceDiagramsAdjuster.MARGIN.top,
					   SequenceDiagramsAdjuster.OBJECT_WIDTH, SequenceDiagramsAdjuster.OBJECT_HEIGHT);
			String packageName = object.getPackageName();
			int line = this.drawPackageName(g, packageName + ":", x + 3,
			                         SequenceDiagramsAdjuster.MARGIN.top + fontHeight,
			                         SequenceDiagramsAdjuster.OBJECT_WIDTH - 3);
			String className = object.getClassName();
			line += this.drawClassName(g, className, x + 3,
			                     SequenceDiagramsAdjuster.MARGIN.top + fontHeight * (line + 1),
			                     SequenceDiagramsAdjuster.OBJECT_WIDTH - 3);
			// Lines left for ids are the box height in text lines, less those used by the package
			// and class names.
			int space = SequenceDiagramsAdjuster.OBJECT_HEIGHT / fontHeight - line;
			this.drawObjectId(g, object.getIds(), x + 3,
			                  SequenceDiagramsAdjuster.MARGIN.top + fontHeight * (line + 1),
			                  SequenceDiagramsAdjuster.OBJECT_WIDTH - 3, space);
		}
	}

	
	/**
	 * draw package name
	 * @param g graphic object
	 * @param text text to be drawn
	 */
	private int drawPackageName(final Graphics g, final String text,
							    final int x, final int y, final int spaceWidth){
		FontMetrics fm = g.getFontMetrics();
		int textWidth = fm.stringWidth(text);
		if(textWidth <= spaceWidth){
			g.drawString(text, x, y);
			return 1;
		}

		// The index of chars which need to cut string from there.
		List cutIndex = new ArrayList();
		// Cut points are at each '.', so the name breaks before a dot. Index 0 is never a cut, so
		// the first piece always has at least one character.
		for(int i = 1; i < text.length(); i++){
			if(text.charAt(i) == '.'){
				cutIndex.add(new Integer(i));
			}
		}
		// The index of the end of text
		cutIndex.add(new Integer(text.length()));
		int start = 0;
		int y2 = y;
		int line = 0;
		// Each line takes the longest prefix from start that fits. It tries the cut points from
		// last to first, and resets to the last cut after every line drawn.
		for(int i = cutIndex.size() - 1; start < text.length(); ){
			int index = ((Integer)cutIndex.get(i)).intValue();
			String subText = text.substring(start, index);
			// A single piece that is still too wide is drawn as it is.
			if(fm.stringWidth(subText) > spaceWidth && i != 0
					&& ((Integer)cutIndex.get(i - 1)).intValue() > start){
				i --;
				continue;
			}
			g.drawString(subText, x, y2);
			start = index;
			y2 += fm.getHeight();
			i = cutIndex.size() - 1;
			line ++;
		}
		return line;
	}

	
	/**
	 * draw class name
	 * @param g graphic object
	 * @param text text to be drawn
     */
	private int drawClassName(final Graphics g, final String text,
							    final int x, final int y, final int spaceWidth){
		FontMetrics fm = g.getFontMetrics();
		int textWidth = fm.stringWidth(text);
		if(textWidth <= spaceWidth){
			g.drawString(text, x, y);
			return 1;
		}

		// The index of chars which need to cut string from there.
		List cutIndex = new ArrayList();
		for(int i = 1; i < text.length(); i++){
			// Class names break before uppercase letters as well as dots, splitting camel-case
			// words.
			if(Character.isUpperCase(text.charAt(i)) || text.charAt(i) == '.'){
				cutIndex.add(new Integer(i));
			}
		}
		// index of the end of text
		cutIndex.add(new Integer(text.length()));
		int start = 0;
		int y2 = y;
		int line = 0;
		for(int i = cutIndex.size() - 1; start < text.length(); ){
			int index = ((Integer)cutIndex.get(i)).intValue();
			String subText = text.substring(start, index);
			// A single piece that is still too wide is drawn as it is.
			if(fm.stringWidth(subText) > spaceWidth && i != 0
					&& ((Integer)cutIndex.get(i - 1)).intValue() > start){
				i --;
				continue;
			}
			g.drawString(subText, x, y2);
			start = index;
			y2 += fm.getHeight();
			i = cutIndex.size() - 1;
			line ++;
		}
		return line;
	}

	/**
	 * draw object id
	 * @param g graphic object
	 * @param ids set of ids
	 * @param x start position (x)
	 * @param y start position (y)
	 * @param spaceWidth horizontal space
	 * @param maxLine max line to be drawn
     */
	private void drawObjectId(final Graphics g, final Set ids, final int x, final int y,
							  final int spaceWidth, final int maxLine){
		FontMetrics fm = g.getFontMetrics();
		int charHeight = fm.getHeight();
		int y2 = y;
		int x2 = 0;
		int lineCount = 0;

		List list = new ArrayList(ids);
		for(ListIterator it = list.listIterator(); it.hasNext(); ){
			StringBuffer buffer = new StringBuffer();
			// Create one line (until the space was filled)
			while(it.hasNext()){
				Integer id = (Integer)it.next();
				String sid = id.toString();
				// Ids are added to a line until the next one would reach the width. The iterator
				// then steps back so that id starts the next line; an id too wide for an empty
				// line still takes a line of its own.
				if(buffer.length() > 0 && fm.stringWidth(buffer.toString() + sid) >= spaceWidth){
					it.previous();
					break;
				}
				buffer.append(sid + ",");
			}
			if(buffer.length() == 0){
				continue;
			}
			// On the last allowed line, with ids still remaining, the final three characters (or
			// all of a shorter line) are replaced by "..." to show truncation.
			if(lineCount + 1 >= maxLine && it.hasNext()){
				// show ...
				buffer.delete(Math.max(buffer.length() - 3, 0), buffer.length());
				buffer.append("...");
				g.drawString(buffer.toString(), x + x2, y2);
				return;
			}
			// Draw one line
			buffer.deleteCharAt(buffer.length() - 1);
			g.drawString(buffer.toString(), x + x2, y2);
			lineCount ++;
			y2 += charHeight;
		}
	}

	/**
	 * gets a model which is bound to this canvas
	 * @return the model bound to this canvas
	 */
	public SequenceModel getModel() {
		if(this.adjuster != null){
			return this.adjuster.getModel();
		}
		return this.model;
	}

	/**
	 * sets a model for this canvas
	 * @param model model to be bound
	 */
	protected void setModel(final SequenceModel model) {
		this.model = model;
		// Unlike SequenceMapCanvas.setModel, this neither accepts null nor detaches from the
		// previous model.
		model.addDataChangeListener(this);
		model.getSelectionModel().addSelectionListener(this);	
		resize();
	}

	/**
	 * Re-calculates the size of the canvas.
	 */
	public void resize() {
		final SequenceModel model = getModel();
		if(model == null){
			return;
		}
		Dimension newSize;
		int x = 0, y = 0;
		synchronized(model){
			// The width follows the diagram's view range, so an adjuster must be set; without one
			// this throws.
			x = adjuster.getDiagramCanvasViewRange().width;
			y = DEFAULT_HEIGHT;

			newSize = new Dimension(x, y);
			setPreferredSize(newSize);
		}
		revalidate();
		repaint();
	}

	/**
	 * implementation for DataChangeListener
	 * @see DataChangeListener
	 */
	public void dataChanged() {
		this.resize();
	}

	/**
	 * implementation for SelectionChangeListener
	 * @see SelectionChangeListener
	 */
	public void selectionChanged() {
		this.repaint();
	}
	
	public void setXRange(int start, int end) {
		this.xStart = start;
		this.xEnd = end;
	}

}
