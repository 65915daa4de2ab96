/*
 * Holds one sequence diagram as a vertical split, with the object-header canvas above and the
 * scrollable diagram canvas below. Both canvases are wired to a single SequenceDiagramsAdjuster,
 * which carries the model. Text searches walk the model's sequences or objects from the current
 * selection in the chosen direction, select the first match, scroll the diagram to it and take
 * focus. The last text and target are kept so that F3 and Shift+F3 repeat the search downward or
 * upward.
 */
package bralazo.sequencer.gui;

import bralazo.sequencer.Sequence;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.SequenceObject;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class SequenceDiagramPanel extends JPanel{
	public static final int DOWN_SEARCH = 0;
	public static final int UP_SEARCH = 1;

	public static final int SEARCH_METHOD = 0;
	public static final int SEARCH_OBJECT = 1;

	private final SequenceDiagramCanvas sdc = new SequenceDiagramCanvas();
	private final SequenceObjectCanvas soc = new SequenceObjectCanvas();
	private SequenceDiagramsAdjuster adjuster = new SequenceDiagramsAdjuster();
	private String name = "";

	/**
	 * Null until the first search, which is what lets search(int) do nothing before then.
	 */
	private String prevSerchText;
	private int prevTarget = SEARCH_METHOD;
	
	protected SequenceDiagramPanel(SequenceModel model, String name) {
		this.name = name;
		JScrollPane sdcScroll = new JScrollPane(sdc);
		sdcScroll.getVerticalScrollBar().setUnitIncrement(100);
		sdcScroll.getHorizontalScrollBar().setUnitIncrement(100);

		JSplitPane sequenceSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		sequenceSplit.setDividerSize(2);
		sequenceSplit.setLeftComponent(soc);
		sequenceSplit.setRightComponent(sdcScroll);

		// The canvases are attached to the adjuster before the model is set, so that setModel
		// passes the model on to both of them.
		adjuster.setDiagramCanvas(sdc);
		adjuster.setObjectCanvas(soc);

		setModel(model);
		// Sizes come from the shared tabbed pane at construction. The diagram scroll area is the
		// pane's height less 300 pixels, and the header is the adjuster's top margin plus one
		// object height plus 3.
		Dimension size = SequenceDiagramTabbedPane.getInstance().getSize();
		setPreferredSize(size);
		soc.setPreferredSize(
				new Dimension (
								(int)size.getWidth(),
								SequenceDiagramsAdjuster.MARGIN.top+SequenceDiagramsAdjuster.OBJECT_HEIGHT+3));
		sdcScroll.setPreferredSize(
				new Dimension (
								(int)size.getWidth(),
								(int)size.getHeight()-300));

		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		layout.setConstraints(sequenceSplit, c);
		add(sequenceSplit);
		
		// Repaints the diagram canvas on vertical scrolling; the adjuster separately repaints the
		// map and header on the same scroll bar.
		sdcScroll.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener(){
					public void adjustmentValueChanged(AdjustmentEvent e) {
						sdc.repaint();
					}
				}
				);
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// F3 repeats the last search downward and Shift+F3 upward; every key press, F3 or
				// not, ends in a repaint.
				if(e.getKeyCode() == KeyEvent.VK_F3)
					if(e.isShiftDown()){
						search(UP_SEARCH);
					} else
						search(DOWN_SEARCH);

				repaint();
			}
		});
	}

	public String getDiagramName(){
		return name;
	}

	public void setDiagramName(String name){
		this.name = name;
	}

	public SequenceDiagramsAdjuster getAdjuster(){ return adjuster; }

	public SequenceDiagramCanvas getSdc(){ return sdc; }
	public SequenceObjectCanvas getSoc(){ return soc; }

	public SequenceModel getModel() { return adjuster.getModel(); }
	public void setModel(SequenceModel model) { adjuster.setModel(model); }

	/**
	 * The method name and its arguments as the call shows them, e.g. "work(int,String)".
	 */
	private static String callText(Sequence sequence){
		String[] args = sequence.getNode().getArgs();
		return sequence.getNode().getMethodName()+"("+(args == null ? "" : String.join(",", args))+")";
	}

	public String getPrevSerchText(){ return prevSerchText; }
	public int getPrevTarget(){ return prevTarget; }
	/**
	 * Reuses the text and target of the previous search; before any search there is nothing to
	 * repeat.
	 */
	public void search(int direction){
		if(getPrevSerchText() == null)
			return;
		search(getPrevSerchText(), getPrevTarget(), direction);
	}
	public void search(String text, int target, int direction){
		prevSerchText = text;
		prevTarget = target;
		SequenceModel model = getModel();
		int currentSelectedIndex;

		// With nothing selected, a downward search starts at -1 so that index 0 is checked first,
		// and an upward search starts at the count so that the last item is checked first.
		// Otherwise the search starts at the first index the selection set yields. An unknown
		// target returns without searching, but only after its text and target have been
		// remembered.
		if(target == SEARCH_METHOD){
			Set indexes = model.getSelectionModel().getSelectedSequenceIndex();
			if(indexes.isEmpty()){
				if(direction == DOWN_SEARCH)
					currentSelectedIndex = -1;
				else
					currentSelectedIndex = model.getSequenceNum();
			} else
				currentSelectedIndex = ((Integer)(indexes.iterator().next())).intValue();
		} else if(target == SEARCH_OBJECT) {
			Set indexes = model.getSelectionModel().getSelectedObjectIndex();
			if(indexes.isEmpty()){
				if(direction == DOWN_SEARCH)
					currentSelectedIndex = -1;
				else
					currentSelectedIndex = model.getObjectNum();
			} else
				currentSelectedIndex = ((Integer)(indexes.iterator().next())).intValue();
		} else
			return;

		if(direction == DOWN_SEARCH){
			if(target == SEARCH_METHOD){
				// The starting index itself is skipped, so repeated F3 presses step from one match
				// to the next. If no later item matches, nothing changes and the selection stays.
				for(int i = currentSelectedIndex+1; i < model.getSequenceNum(); i++){
					Sequence sequence = model.getSequence(i);
					// Only CALL and BLOCK sequences are matched, against the method name followed
					// by its arguments as the call shows them.
					if(sequence.getType() == Sequence.CALL || sequence.getType() == Sequence.BLOCK)
						if(callText(sequence).indexOf(text)!=-1){
							model.getSelectionModel().clearAllSelection();
							model.getSelectionModel().setSelectedSequence(i);
							// Scrolls so both the object at the end of the call and the sequence
							// row are visible; object indexes start at 1, scroll counts from 0.
							sdc.scroll(sequence.getEnd().getIndex()-1, i);
							requestFocusInWindow();
							return;
						}
				}
			} else if(target == SEARCH_OBJECT) {
				for(int i = currentSelectedIndex+1; i < model.getObjectNum(); i++){
					SequenceObject object = model.getObject(i);
					// Package name, class name and the ids' text are joined before matching, so
					// the search text may span the boundary between them.
					if((object.getPackageName()+object.getClassName()+object.getIds().toString()).indexOf(text)!=-1){
						model.getSelectionModel().clearAllSelection();
						model.getSelectionModel().setSelectedObject(i);
						// For an object match only the object column is given; the sequence
						// argument is -1.
						sdc.scroll(i, -1);
						requestFocusInWindow();
						return;
					}
				}
			}
		} else {
			if(target == SEARCH_METHOD){
				// Mirrors the downward search, stopping after index 0.
				for(int i = currentSelectedIndex-1; i >= 0; i--){
					Sequence sequence = model.getSequence(i);
					if(sequence.getType() == Sequence.CALL || sequence.getType() == Sequence.BLOCK)

						if(callText(sequence).indexOf(text)!=-1){
							model.getSelectionModel().clearAllSelection();
							model.getSelectionModel().setSelectedSequence(i);
							sdc.scroll(sequence.getEnd().getIndex()-1, i);
							requestFocusInWindow();
							return;
						}
				}
			} else if(target == SEARCH_OBJECT) {
				for(int i = currentSelectedIndex-1; i >= 0; i--){
					SequenceObject object = model.getObject(i);
					if((object.getPackageName()+object.getClassName()+object.getIds()).indexOf(text)!=-1){
						model.getSelectionModel().clearAllSelection();
						model.getSelectionModel().setSelectedObject(i);
						sdc.scroll(i, -1);
						requestFocusInWindow();
						return;
					}
				}
			}
		}
	}
}
