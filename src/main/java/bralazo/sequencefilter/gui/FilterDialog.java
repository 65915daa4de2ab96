/*
 * Provides a modal, single-instance Swing dialog for building per-diagram object filters and
 * method filters and pushing them into the open sequence diagrams. Each tab is a FilterPanel
 * subclass that owns a table model. Its add and edit buttons open a modal set dialog. On OK, that
 * dialog builds an ObjectFilter or MethodFilter and hands it back through the panel's entry(),
 * which appends or replaces a row depending on the panel's entry mode. The dialog's own OK calls
 * apply(), which clears every diagram's filters, re-adds each table row to the diagram whose tab
 * title matches, and renews every model. All diagram lookups go through the
 * SequenceDiagramTabbedPane singleton, and the dialog is owned by the MainFrame singleton.
 */
package bralazo.sequencefilter.gui;

import bralazo.library.CheckTextFieldPanel;
import bralazo.sequencefilter.IMethodFilter;
import bralazo.sequencefilter.IPreObjectFilter;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.MainFrame;
import bralazo.sequencer.gui.SequenceDiagramPanel;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

/**
 * <p>Filterを追加、削除するためのGUIを提供するクラス</p>
 */
public class FilterDialog extends JDialog {
	/**
	 * These values are passed to setVisibleOfSetDialog and also equal the tab indexes (object tab
	 * added first, method tab second), so they can be given to setSelectedTab as well.
	 */
	public static final int OBJECT_FILTER = 0;
	public static final int METHOD_FILTER = 1;
	
	/**
	 * Built eagerly when the class initializes, so MainFrame.getInstance() and
	 * SequenceDiagramTabbedPane.getInstance() must already return usable objects the first time
	 * FilterDialog is touched.
	 */
	private static final FilterDialog singleton = new FilterDialog();	
	
	/**
	 * Each panel builds its own set dialog and tab list in its constructor, so creating these
	 * fields also registers tab-change listeners on the diagram tabbed pane.
	 */
	private final MethodFilterPanel methodFilter  = new MethodFilterPanel();
	private final ObjectFilterPanel objectFilter  = new ObjectFilterPanel();
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");
	/**
	 * Used only to centre the dialog over the main frame each time it is shown.
	 */
	private final JFrame owner =  MainFrame.getInstance();
	
	
	private FilterDialog() {
		super(MainFrame.getInstance(), "Filters", true);
		
		// Insertion order fixes the tab indexes: 0 is the object filter tab and 1 is the method
		// filter tab, matching OBJECT_FILTER and METHOD_FILTER.
		tabbedPane.add("ObjectFilter", objectFilter);
		tabbedPane.add("MethofFilter", methodFilter);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		Container cp = this.getContentPane();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();
		cp.setLayout(gb);
		
		// gridy is left RELATIVE, so with gridx fixed at 0 each added component goes below the
		// previous one, giving the tabs first and the buttons underneath.
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		gb.setConstraints(tabbedPane, cons);
		cp.add(tabbedPane);
		
		// The button row gets no vertical weight, so all extra height goes to the tabbed pane and
		// the buttons keep their preferred height.
		cons.weighty = 0.0;
		gb.setConstraints(buttonPanel, cons);
		cp.add(buttonPanel);
		
		tabbedPane.setPreferredSize(new Dimension(800, 300));
		
		// Hiding rather than disposing keeps the single instance and its tables intact for the
		// next time it is shown.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.pack();
		
		okButton.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// The dialog is hidden before apply() runs, so renewing the diagrams
						// happens with the modal dialog already out of the way.
						FilterDialog.this.setVisible(false);
						FilterDialog.this.apply();
					}
				}
		);
		
		cancelButton.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// Cancel only hides the dialog and leaves the tables as edited; those rows
						// reach the diagrams only when OK is pressed on a later visit.
						FilterDialog.this.setVisible(false);
					}
				}
		);
	}	
	
	public static FilterDialog getInstance() {
		return singleton;
	}
	
	/**
	 * Rebuilds every diagram's filters from the two tables in three passes: clear all, add all,
	 * then renew all. Because the old filters are cleared first, a row deleted from a table
	 * disappears from its diagram on the next apply. A row whose diagram name matches no open tab
	 * is skipped but stays in its table. Calling renew only after every filter is added lets each
	 * model recompute once with the complete set.
	 */
	public void apply() {
		// いまあるフィルタを無効化
		for(int i=0; i < SequenceDiagramTabbedPane.getInstance().getTabCount(); i++) {
			// Every index below getTabCount() is expected to return a diagram, so no null check is
			// made here, unlike the by-name lookups below.
			SequenceModel model = SequenceDiagramTabbedPane.getInstance().getDiagram(i).getModel();
			model.clearAllFilters();
		}

		// 新しFilterを設定		
		for(int i=0; i < objectFilter.getFilterNum(); i++) {
			SequenceFilter filter = objectFilter.getFilter(i);
			SequenceDiagramPanel diagram =
				SequenceDiagramTabbedPane.getInstance().getDiagram(filter.getDiagramName());
			
			if(diagram != null) {
				SequenceModel model = diagram.getModel();
				// The cast expects each object-table filter to yield an IPreObjectFilter; anything
				// else throws ClassCastException and stops the apply part way through.
				model.addPreObjectFilter((IPreObjectFilter)filter.getFilter());				
			}
		}
		
		for(int i=0; i < methodFilter.getFilterNum(); i++) {
			SequenceFilter filter = methodFilter.getFilter(i);
			SequenceDiagramPanel diagram =
				SequenceDiagramTabbedPane.getInstance().getDiagram(filter.getDiagramName());
			
			if(diagram != null) {
				SequenceModel model = diagram.getModel();
				// The method-table rows must likewise yield an IMethodFilter for this cast to
				// succeed.
				model.addPreMethodFilter((IMethodFilter)filter.getFilter());				
			}
		}		
		
		for(int i=0; i < SequenceDiagramTabbedPane.getInstance().getTabCount(); i++) {
			SequenceModel model = SequenceDiagramTabbedPane.getInstance().getDiagram(i).getModel();
			model.renew();
		}		
	}
	
	/**
	 * <p>表示するタブを選択します</p>
	 * 
	 * @param index タブのインデックス
	 */
	public void setSelectedTab(int index) {
		tabbedPane.setSelectedIndex(index);
	}
		
	/**
	 * <p>フィルタの種類と、表示するかどうかのフラグを与えることで、フィルタ設定ダイアログを表示させることができます</p>
	 * 
	 * <pre>
	 * 対応しているフィルタの種類は以下のとおり
	 * オブジェクトフィルタ : OBJECT_FILTER
	 * </pre>	 
	 * 
	 * @param type フィルタの種類
	 * @param visible 表示フラグ
	 */
	public void setVisibleOfSetDialog(int type, boolean visible) {
		// Only OBJECT_FILTER has a case; METHOD_FILTER and any other value fall into the empty
		// default and nothing is shown or hidden.
		switch(type) {
			case OBJECT_FILTER:
				objectFilter.getObjectFilterSetDialog().setVisible(visible);
				break;
			default: {
			}
		}
	}

	/**
	 * Prefills the object set dialog from an existing filter without showing it, and puts the
	 * panel in ADD_MODE so the dialog's OK appends a new row instead of replacing the selected
	 * one. Clearing first matters because setFilterData leaves "*" fields and empty id sets
	 * untouched, so old text would otherwise remain. Show the dialog afterwards with
	 * setVisibleOfSetDialog(OBJECT_FILTER, true).
	 */
	public void setObjectFilterToSetDailog(ObjectFilter filter) {
		objectFilter.getObjectFilterSetDialog().clear();
		objectFilter.setEntryMode(ObjectFilterPanel.ADD_MODE);
		objectFilter.getObjectFilterSetDialog().setFilterData(filter);
	}
	
	public void setVisible(boolean visible) {
		// Centres only when showing; hiding leaves the location as it is.
		if(visible == true) this.setLocationRelativeTo(owner);
		super.setVisible(visible);		
	}
	
	/**
	 * A table of filters with an add/edit/delete button column beside it. Subclasses supply the
	 * table model and attach the button actions. The entry mode records whether the next entry()
	 * call from the set dialog should append a row or replace the selected one.
	 */
	private abstract class FilterPanel extends JPanel {
		
		protected static final int ADD_MODE = 0;
		protected static final int EDIT_MODE = 1;
		private final JTable filterTable = new JTable();
		private final JButton addButton = new JButton("add");
		private final JButton deleteButton = new JButton("delete");
		private final JButton editButton = new JButton("edit");
		/**
		 * Starts at 0, which equals ADD_MODE.
		 */
		private int entryMode;
	
		protected FilterPanel() {
			JScrollPane tableScroll = new JScrollPane(filterTable);			
			JPanel buttonPanel = new JPanel();
			
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			buttonPanel.add(addButton);
			buttonPanel.add(editButton);
			buttonPanel.add(deleteButton);
			
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			this.setLayout(gb);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.gridx = 0;
			cons.gridy = 0;
			cons.weightx = 1.0;
			cons.weighty = 1.0;			
			// The table spans three columns and three rows, one row per button, so the buttons at
			// gridx 3 sit in a column to its right.
			cons.gridwidth = 3;
			cons.gridheight = 3;
			gb.setConstraints(tableScroll, cons);
			this.add(tableScroll);

			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.gridx = 3;
			cons.gridwidth = 1;
			cons.gridheight = 1;
			cons.weightx = 0.0;
			cons.weighty = 0.0;
			gb.setConstraints(addButton, cons);
			this.add(addButton);
			
			cons.gridy = 1;
			gb.setConstraints(editButton, cons);
			this.add(editButton);			
			
			cons.gridy = 2;
			// Only the last button takes vertical weight; it absorbs the extra height, and with
			// the NORTHWEST anchor all three buttons stay packed at the top.
			cons.weighty = 1.0;
			gb.setConstraints(deleteButton, cons);
			this.add(deleteButton);
		}
		
		protected void setModel(TableModel model) {
			filterTable.setModel(model);			
		}
		
		protected abstract int getFilterNum();
		protected abstract SequenceFilter getFilter(int index);
		
		protected void addAddButtonActionListener(ActionListener listener) {
			addButton.addActionListener(listener);
		}
		
		protected void addDeleteButtonActionListener(ActionListener listener) {
			deleteButton.addActionListener(listener);
		}
		
		protected void addEditbuttonActionListener(ActionListener listener) {
			editButton.addActionListener(listener);
		}
		
		/**
		 * Returns -1 when no row is selected, and that value is passed on unchanged to the table
		 * models by the delete, edit and entry paths.
		 */
		protected int getSelectedIndex() {
			return filterTable.getSelectedRow();
		}
		
		protected int getEntryMode() {
			return entryMode;
		}
		
		protected void setEntryMode(int mode) {
			entryMode = mode;
		}
	}
	
	private class MethodFilterPanel extends FilterPanel implements SetMethodListener {
		
		private MethodFilterTableModel model = new MethodFilterTableModel();		
		private MethodFilterSetDialog methodDialog;
		
		MethodFilterPanel() {
			// The panel passes itself as the listener, so the dialog's OK button ends in this
			// panel's entry().
			methodDialog = new MethodFilterSetDialog(this);
			
			super.setModel(model);
			
			addAddButtonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// The mode must be set before the modal dialog opens, because entry()
							// reads it when OK is pressed inside that dialog.
							MethodFilterPanel.this.setEntryMode(FilterPanel.ADD_MODE);	
							methodDialog.setVisible(true);
						}
			});

			addDeleteButtonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// Acts on whatever row is selected at click time; with no selection
							// the model receives -1.
							model.removeMethodFilter(MethodFilterPanel.this.getSelectedIndex());
						}
			});
			
			addEditbuttonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							MethodFilterPanel.this.setEntryMode(FilterPanel.EDIT_MODE);
							// The mode is switched to EDIT before the lookup, so it stays EDIT
							// even when no filter is returned and the dialog is not shown.
							SequenceFilter filter = MethodFilterPanel.this.model.getFilter(MethodFilterPanel.this.getSelectedIndex());
							
							if(filter != null) {
								methodDialog.setFilterData(filter);
								methodDialog.setVisible(true);
							}
						}
					}
			);			
		}

		protected int getFilterNum() {
			return model.getRowCount();
		}
		
		protected SequenceFilter getFilter(int index) {
			return model.getFilter(index);
		}
		
		/**
		 * In EDIT_MODE the row replaced is the table selection read now. The set dialog is modal,
		 * so that selection cannot change between the edit click and this call. Any other mode
		 * value adds nothing.
		 */
		public void entry(MethodFilter filter) {
			if(this.getEntryMode() == FilterPanel.ADD_MODE) {
				model.addMethodFilter(filter);
			} else if (this.getEntryMode() == FilterPanel.EDIT_MODE) {
				model.setMethodFilter(this.getSelectedIndex(), filter);
			}
		}
		
		protected MethodFilterSetDialog getMethodFilterSetDialog() {
			return methodDialog;
		}		
	}	
	
	private class ObjectFilterPanel extends FilterPanel implements SetObjectListener{
		
		private ObjectFilterTableModel model = new ObjectFilterTableModel();
		private ObjectFilterSetDialog objectDialog;
		
		ObjectFilterPanel() {
			// As with the method panel, this panel is the listener that receives each filter built
			// by the object set dialog.
			objectDialog = new ObjectFilterSetDialog(this);
			
			super.setModel(model);
			
			addAddButtonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ObjectFilterPanel.this.setEntryMode(FilterPanel.ADD_MODE);
							objectDialog.setVisible(true);
						}
					}
			);
			
			addDeleteButtonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// Deletes the row selected at click time; -1 is passed to the model
							// when nothing is selected.
							model.removeObjectFilter(ObjectFilterPanel.this.getSelectedIndex());
						}
					}
			);
			
			addEditbuttonActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ObjectFilterPanel.this.setEntryMode(FilterPanel.EDIT_MODE);
							SequenceFilter filter = ObjectFilterPanel.this.model.getFilter(ObjectFilterPanel.this.getSelectedIndex());
							
							if(filter != null) {
								objectDialog.setFilterData(filter);
								objectDialog.setVisible(true);
							}
						}
					}
			);
		}
		
		/**
		 * Appends in ADD_MODE or overwrites the selected row in EDIT_MODE. The mode was set by
		 * whichever button or by setObjectFilterToSetDailog opened the dialog.
		 */
		public void entry(ObjectFilter object) {
			if(this.getEntryMode() == FilterPanel.ADD_MODE) {
				model.addObjectFilter(object);
			} else if(this.getEntryMode() == FilterPanel.EDIT_MODE) {
				model.setObjectFilter(this.getSelectedIndex(), object);
			}
		}
		
		protected int getFilterNum() {
			return model.getRowCount();
		}
		
		protected SequenceFilter getFilter(int index) {
			return model.getFilter(index);
		}
		
		protected ObjectFilterSetDialog getObjectFilterSetDialog() {
			return objectDialog;
		}
	}
	
	/**
	 * 
	 * <p>オブジェクトフィルタの登録を受け取るリスナ</p>
	 *
	 */
	private interface SetObjectListener {
		public void entry(ObjectFilter filter);
	}
	
	/**
	 * A modal form for one object filter: a target diagram chosen from the tab titles, a delete or
	 * unify kind, and package/class/id fields. OK requires a diagram and passes the new
	 * ObjectFilter to the listener; both OK and Cancel reset the form afterwards.
	 */
	private class ObjectFilterSetDialog extends JDialog {
		private final SetObjectListener listener;
		private final SetObjectPanel objectPanel;
		private final TabListPanel listPanel;
		
		private final JRadioButton deleteButton;
		private final JRadioButton unifyButton;
	
		ObjectFilterSetDialog(SetObjectListener listener) {
			super(FilterDialog.this, "Set Object Filter", true);
			
			objectPanel = new SetObjectPanel();
			listPanel = new TabListPanel();
			deleteButton = new JRadioButton("delete", true);
			unifyButton = new JRadioButton("unify");
			
			this.listener = listener;
			ButtonGroup group = new ButtonGroup();
			group.add(deleteButton);
			group.add(unifyButton);
			
			listPanel.setBorder(BorderFactory.createTitledBorder("Target Diagram"));
			objectPanel.setBorder(BorderFactory.createTitledBorder("Target Object"));
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			JButton okButton = new JButton("OK");
			JButton cancelButton = new JButton("Cancel");			
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			
			JPanel radioButtonPanel = new JPanel();
			radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioButtonPanel.add(deleteButton);
			radioButtonPanel.add(unifyButton);
			radioButtonPanel.setBorder(BorderFactory.createTitledBorder("Filter Kind"));
			
			Container cp = this.getContentPane();
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			cp.setLayout(gb);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.weightx = 0.5;
			cons.weighty = 1.0;
			cons.gridwidth = 1;
			// The diagram list spans all four rows on the left; on the right, the kind row sits at
			// gridy 0 and the object panel fills rows 1 to 3.
			cons.gridheight = 4;
			cons.gridy = 0;
			cons.gridx = 0;
			gb.setConstraints(listPanel, cons);
			cp.add(listPanel);
			
			cons.weighty = 0.0;
			cons.gridheight = 1;
			cons.gridx = 1;
			gb.setConstraints(radioButtonPanel, cons);
			cp.add(radioButtonPanel);
			
			cons.gridheight = 3;
			cons.gridy = 1;
			gb.setConstraints(objectPanel, cons);
			cp.add(objectPanel);

			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.weighty = 0.0;
			cons.gridy = 4;
			cons.gridx = 0;
			gb.setConstraints(buttonPanel, cons);
			// JDialog.add forwards to the content pane, so this lands in the same GridBag layout
			// as the components added through cp, in row 4 below everything else.
			this.add(buttonPanel);
			
			listPanel.setPreferredSize(new Dimension(200, 250));
			objectPanel.setPreferredSize(new Dimension(200, 250));
			
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			
			okButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// With no diagram selected, the dialog stays open and nothing is sent,
							// so every filter built here carries a diagram name.
							if(listPanel.getSelectedIndex() == -1) {
								JOptionPane.showMessageDialog(ObjectFilterSetDialog.this, 
										"Please select any diagram.", "Filter Error", JOptionPane.ERROR_MESSAGE);
								return;
							} 
							ObjectFilterSetDialog.this.setVisible(false);
							// Kind codes passed on: OBJECT_DELETE_FILTER or OBJECT_UNIFY_FILTER. One
							// radio button is always selected by the group, so -1 is not expected to
							// remain.
							int type = -1;
							
							if(deleteButton.isSelected()) {
								type = ObjectFilter.OBJECT_DELETE_FILTER;
							} else if (unifyButton.isSelected()) {
								type = ObjectFilter.OBJECT_UNIFY_FILTER;
							}
							
							// The listener receives the field text as typed, with ids still as one
							// string, before the form is cleared.
							getListener().entry(
									new ObjectFilter(
										listPanel.getSelectedString(),
										type,
										objectPanel.getPackageName(),
										objectPanel.getClassName(),
										objectPanel.getIdString()
									)
							);								
							
							ObjectFilterSetDialog.this.clear();
						}
					}
			);
			
			cancelButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ObjectFilterSetDialog.this.setVisible(false);
							ObjectFilterSetDialog.this.clear();
						}
					}
			);
		}
		
		/**
		 * Resets the object fields and the kind to delete; the diagram list selection is left as
		 * it was.
		 */
		public void clear() {
			objectPanel.clear();
			deleteButton.setSelected(true);
		}
		
		/**
		 * Loads an existing filter into the form for editing. The diagram is selected by matching
		 * its name against the list entries. If the type name matches neither constant, the radio
		 * buttons keep their current state. Package, class and id fields are set only for
		 * non-wildcard values, so the form should be cleared beforehand to avoid leftovers.
		 */
		public void setFilterData(SequenceFilter filter) {
			ObjectFilter objectFilter = (ObjectFilter) filter;
			
			listPanel.setSelectedObject(
					filter.getDiagramName()
			);
			
			if(objectFilter.getTypeName().equals(ObjectFilter.DELETE_TYPE_NAME)) {
				deleteButton.setSelected(true);
			} else if(objectFilter.getTypeName().equals(ObjectFilter.UNIFY_TYPE_NAME)){
				unifyButton.setSelected(true);
			}
			
			objectPanel.setPackageName(
					objectFilter.getPackageName()
			);
			objectPanel.setClassName(
					objectFilter.getClassName()
			);
			objectPanel.setIds(
					objectFilter.getIds()
			);			
		}
		
		public void setVisible(boolean visible) {
			if(visible == true) this.setLocationRelativeTo(FilterDialog.this);
			super.setVisible(visible);
		}
		
		public SetObjectListener getListener() {
			return listener;
		}
	}
	
	private interface SetMethodListener {
		public void entry(MethodFilter filter);
	}	
	
	private class MethodFilterSetDialog extends JDialog {
		private SetMethodListener listener;
		
		private final TabListPanel listPanel;
		private final CheckTextFieldPanel methodField;
		private final CallerCalleePanel objectsPanel;
		
		private final JRadioButton deleteAllButton;
		private final JRadioButton deleteOnlyButton;		

		/**
		 * Builds a modal form for one method filter with target diagram, kind, method name, and
		 * caller and callee objects, wired like the object set dialog. The difference is that the
		 * "same" checkboxes are folded into three boolean flags when the filter is created.
		 */
		MethodFilterSetDialog(SetMethodListener listener) {
			super(FilterDialog.this, "Set Method Filter", true);
			
			listPanel = new TabListPanel();
			methodField = new CheckTextFieldPanel("Specify method name.", "*");
			objectsPanel = new CallerCalleePanel();
			deleteAllButton = new JRadioButton("Delete all sequence from this method.", true);
			deleteOnlyButton = new JRadioButton("Delete this method only.");
			
			this.listener = listener;
			this.listPanel.setBorder(BorderFactory.createTitledBorder("Target Diagram"));
			this.objectsPanel.setBorder(BorderFactory.createTitledBorder("Objects"));
			
			JPanel methodPanel = new JPanel();
			methodPanel.setBorder(BorderFactory.createTitledBorder("Method Name"));			
			GridBagLayout methodLayout = new GridBagLayout();
			methodPanel.setLayout(methodLayout);
			GridBagConstraints methodCons = new GridBagConstraints();
			methodCons.fill = GridBagConstraints.HORIZONTAL;
			methodCons.anchor = GridBagConstraints.NORTHWEST;
			methodCons.weightx = 1.0;
			methodLayout.setConstraints(methodField, methodCons);
			methodPanel.add(methodField);
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			JButton okButton = new JButton("OK");
			JButton cancelButton = new JButton("Cancel");
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			
			JPanel filterOptionPanel = new JPanel();
			filterOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			filterOptionPanel.add(deleteAllButton);
			filterOptionPanel.add(deleteOnlyButton);

			ButtonGroup group = new ButtonGroup();
			group.add(deleteAllButton);
			group.add(deleteOnlyButton);
			filterOptionPanel.setBorder(BorderFactory.createTitledBorder("Filter Kind"));
			
			Container cp = getContentPane();
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			cp.setLayout(gb);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.weightx = 0.5;
			cons.weighty = 1.0;
			cons.gridwidth = 1;
			// The diagram list spans all five rows on the left, the kind and method-name rows span
			// two columns on the right, and the caller/callee panel takes rows 2 to 4.
			cons.gridheight = 5;
			cons.gridy = 0;
			cons.gridx = 0;
			gb.setConstraints(listPanel, cons);
			cp.add(listPanel);
			
			cons.weighty = 0.0;
			cons.gridheight = 1;
			cons.gridwidth = 2;
			cons.gridx = 1;
			gb.setConstraints(filterOptionPanel, cons);
			cp.add(filterOptionPanel);
			
			cons.gridy = 1;
			gb.setConstraints(methodPanel, cons);
			cp.add(methodPanel);
			
			cons.gridheight = 3;
			cons.gridwidth = 1;
			cons.gridy = 2;
			gb.setConstraints(objectsPanel, cons);
			cp.add(objectsPanel);
			
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.weighty = 0.0;
			cons.gridy = 5;
			cons.gridx = 0;
			gb.setConstraints(buttonPanel, cons);
			this.add(buttonPanel);
			
			listPanel.setPreferredSize(new Dimension(200, 250));
			
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			
			okButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// The same rule as the object dialog applies: without a selected
							// diagram, an error is shown and the form stays open.
							if(listPanel.getSelectedIndex() == -1) {
								JOptionPane.showMessageDialog(MethodFilterSetDialog.this, 
										"Please select any diagram.", "Filter Error", JOptionPane.ERROR_MESSAGE);
								return;
							} 
							
							MethodFilterSetDialog.this.setVisible(false);
							// Kind codes: DELETE_ALL deletes the whole sequence from the method,
							// DELETE_ONLY deletes only the method itself.
							int type = MethodFilter.DELETE_ALL;
							if(deleteAllButton.isSelected()) {
								type = MethodFilter.DELETE_ALL;
							} else if (deleteOnlyButton.isSelected()) {
								type = MethodFilter.DELETE_ONLY;
							}

							getListener().entry(
									new MethodFilter(
											listPanel.getSelectedString(),
											type,
											methodField.getText(),
											objectsPanel.getCallerPackage(),
											objectsPanel.getCallerClass(),
											objectsPanel.getCallerId(),
											objectsPanel.getCalleePackage(),
											objectsPanel.getCalleeClass(),
											objectsPanel.getCalleeId(),
											objectsPanel.isSamePackageSelected() || objectsPanel.isSameObjectSelected(),
											objectsPanel.isSameClassSelected() || objectsPanel.isSameObjectSelected(),
											objectsPanel.isSameIdSelected() || objectsPanel.isSameObjectSelected()
									)
							);		
							MethodFilterSetDialog.this.clear();
						}
					}
			);
			
			cancelButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							MethodFilterSetDialog.this.setVisible(false);
							MethodFilterSetDialog.this.clear();
						}							
					}
			);
		}
		
		/**
		 * Resets the method name and caller/callee panel and restores the default "delete all"
		 * kind; the diagram selection is kept.
		 */
		public void clear() {
			methodField.clear();			
			objectsPanel.clear();
			deleteAllButton.setSelected(true);
		}
		
		public void setVisible(boolean visible) {
			if(visible == true) this.setLocationRelativeTo(FilterDialog.this);
			super.setVisible(visible);
		}
		
		public SetMethodListener getListener() {
			return listener;
		}
		
		/**
		 * Restores a saved method filter into the form. Only the three individual same-flags are
		 * restored; sameObject is not set. JCheckBox.setSelected fires no action events, so the
		 * callee fields' enabled state is not updated from these flags here.
		 */
		public void setFilterData(SequenceFilter filter) {
			MethodFilter methodFilter = (MethodFilter) filter;
			
			listPanel.setSelectedObject(filter.getDiagramName());
			if(methodFilter.getTypeName().equals(MethodFilter.DELETE_ALL_NAME)) {
				deleteAllButton.setSelected(true);
			} else if(methodFilter.getTypeName().equals(MethodFilter.DELETE_ONLY_NAME)) {
				deleteOnlyButton.setSelected(true);
			}
			
			methodField.setText(methodFilter.getMethodName());
			objectsPanel.setCallerPackageName(
				methodFilter.getCallerPackage()
			);
			objectsPanel.setCallerClassName(
				methodFilter.getCallerClass()
			);
			objectsPanel.setCallerIds(
				methodFilter.getCallerId()
			);
			objectsPanel.setCalleePackageName(
				methodFilter.getCalleePackage()
			);
			objectsPanel.setCalleeClassName(
				methodFilter.getCalleeClass()
			);
			objectsPanel.setCalleeIds(
				methodFilter.getCalleeId()
			);
			objectsPanel.setSamePacakge(
				methodFilter.isSamePackage()
			);
			objectsPanel.setSameClass(
				methodFilter.isSameClass()
			);
			objectsPanel.setSameId(
				methodFilter.isSameId()
			);
		}
	}
	
	/**
	 * Holds caller and callee object panels plus checkboxes that tie callee parts to the caller. A
	 * callee field is editable only while neither "same object" nor its own "same" box is checked.
	 * "Same object" also disables the three individual boxes but keeps their checked state. For
	 * example, if samePackage and then sameObject are checked, and sameObject is then unchecked,
	 * the callee package field stays disabled because samePackage is still on.
	 */
	private class CallerCalleePanel extends JPanel {

		private final SetObjectPanel callerObjectPanel;
		private final SetObjectPanel calleeObjectPanel;
		private final JCheckBox samePackage;
		private final JCheckBox sameClass;
		private final JCheckBox sameId;
		private final JCheckBox sameObject;
		
		CallerCalleePanel () {
			super();
			callerObjectPanel = new SetObjectPanel();
			calleeObjectPanel = new SetObjectPanel();
			samePackage = new JCheckBox("Sama pacakge");
			sameClass = new JCheckBox("Sama class");
			sameId = new JCheckBox("Same id");
			sameObject = new JCheckBox("Sama object");
			
			callerObjectPanel.setBorder(BorderFactory.createTitledBorder("Caller Object"));
			calleeObjectPanel.setBorder(BorderFactory.createTitledBorder("Callee Object"));
			
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			this.setLayout(gb);
			
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.weightx = 1.0;
			cons.weighty = 0.0;
			cons.gridheight = 1;
			cons.gridy = 0;
			cons.gridx = 0;
			// "Same object" spans all six columns in row 0; the three individual boxes take two
			// columns each in row 1, and the caller and callee panels take three columns each
			// below them.
			cons.gridwidth = 6;
			gb.setConstraints(sameObject, cons);
			this.add(sameObject);
			
			cons.gridwidth = 2;
			cons.weightx = 0.0;
			cons.gridy = 1;
			gb.setConstraints(samePackage, cons);
			this.add(samePackage);
			
			cons.gridx = 2;
			gb.setConstraints(sameClass, cons);
			this.add(sameClass);
			
			cons.gridx = 4;
			cons.weightx = 1.0;			
			gb.setConstraints(sameId, cons);
			this.add(sameId);
			
			cons.weightx = 1.0;
			cons.weighty = 1.0;
			cons.gridwidth = 3;
			cons.gridheight = 2;
			cons.gridy = 2;
			cons.gridx = 0;
			gb.setConstraints(callerObjectPanel, cons);
			this.add(callerObjectPanel);
			
			cons.gridy = 2;
			cons.gridx = 3;
			gb.setConstraints(calleeObjectPanel, cons);
			this.add(calleeObjectPanel);
			
			samePackage.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// Both checkboxes are re-read here, so toggling samePackage while
							// sameObject is on keeps the field disabled.
							calleeObjectPanel.setPackageEditable(
									!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.samePackage.isSelected()
							);
						}
					}
			);
			
			sameClass.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							calleeObjectPanel.setClassEditable(
									!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.sameClass.isSelected()
							);
						}						
					}
			);
			
			sameId.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							calleeObjectPanel.setIdEditable(
									!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.sameId.isSelected()
							);
						}
					}
			);
			
			sameObject.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// The individual boxes are disabled but not unchecked, so their
							// earlier choices return when "same object" is turned off.
							samePackage.setEnabled(!sameObject.isSelected());
							sameClass.setEnabled(!sameObject.isSelected());
							sameId.setEnabled(!sameObject.isSelected());							
							
							calleeObjectPanel.setPackageEditable(!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.samePackage.isSelected());							
							calleeObjectPanel.setClassEditable(!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.sameClass.isSelected());
							calleeObjectPanel.setIdEditable(!CallerCalleePanel.this.sameObject.isSelected() && !CallerCalleePanel.this.sameId.isSelected());
						}
					}
			);
		}
		
		public void setCalleeIds(Set calleeId) {
			calleeObjectPanel.setIds(calleeId);
		}
		
		public void setCalleeClassName(String calleeClass) {
			calleeObjectPanel.setClassName(calleeClass);
		}
		
		public void setCalleePackageName(String calleePackage) {
			calleeObjectPanel.setPackageName(calleePackage);
		}
		
		public void setCallerIds(Set callerId) {
			callerObjectPanel.setIds(callerId);
		}
		
		public void setCallerClassName(String callerClass) {
			callerObjectPanel.setClassName(callerClass);
		}
		
		public void setCallerPackageName(String callerPackage) {
			callerObjectPanel.setPackageName(callerPackage);
		}

		/**
		 * setSelected fires no action listeners; field editability is reset by the two panel
		 * clear() calls instead.
		 */
		public void clear() {
			callerObjectPanel.clear();
			calleeObjectPanel.clear();
			sameObject.setSelected(false);
			samePackage.setSelected(false);
			sameClass.setSelected(false);
			sameId.setSelected(false);
		}
		
		public String getCallerPackage() {
			return callerObjectPanel.getPackageName();
		}
		
		public String getCallerClass() {
			return callerObjectPanel.getClassName();
		}

		public String getCallerId() {
			return callerObjectPanel.getIdString();
		}
		
		public String getCalleePackage() {
			return calleeObjectPanel.getPackageName();
		}			

		public String getCalleeClass() {
			return calleeObjectPanel.getClassName();
		}
		
		public String getCalleeId() {
			return calleeObjectPanel.getIdString();
		}
		
		public boolean isSamePackageSelected() {
			return samePackage.isSelected();
		}
		
		public boolean isSameClassSelected() {
			return sameClass.isSelected();
		}
		
		public boolean isSameObjectSelected() {
			return sameObject.isSelected();
		}
		
		public boolean isSameIdSelected() {
			return sameId.isSelected();
		}
		
		public void setSamePacakge(boolean same) {
			samePackage.setSelected(same);
		}
		
		public void setSameClass(boolean same) {
			sameClass.setSelected(same);
		}
		
		public void setSameId(boolean same) {
			sameId.setSelected(same);
		}
		
		public void setSameObject(boolean same) {
			sameObject.setSelected(same);
		}
	}

	/**
	 * Shows the diagram tab titles as a single-selection list. It fills the list at construction
	 * and rebuilds it on every change event from the diagram tabbed pane. setListData installs a
	 * new model, which drops the current selection, so a tab change loses the chosen diagram.
	 */
	private class TabListPanel extends JPanel implements ChangeListener {
		private final JList tabList;
		
		TabListPanel () {
			super();
			
			List titleList = new LinkedList();
			int tabNum = SequenceDiagramTabbedPane.getInstance().getTabCount();
			for(int i = 0; i < tabNum; i++) {
				titleList.add(SequenceDiagramTabbedPane.getInstance().getTitleAt(i));
			}			
			tabList = new JList(titleList.toArray());			
			tabList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);			
			JScrollPane scroll = new JScrollPane(tabList);

			// Registered once per panel; there is one panel in each set dialog, so the tabbed pane
			// keeps both panels as listeners.
			SequenceDiagramTabbedPane.getInstance().addChangeListener(this);
			
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();			
			this.setLayout(gb);

			cons.fill = GridBagConstraints.BOTH;
			cons.weightx = 1.0;
			cons.weighty = 1.0;			
			gb.setConstraints(scroll, cons);			
			this.add(scroll);
			
			scroll.setPreferredSize(new Dimension(200, 250));
		}
		
		public void stateChanged(ChangeEvent e) {
			List titleList = new LinkedList();
			int tabNum = SequenceDiagramTabbedPane.getInstance().getTabCount();
			for(int i = 0; i < tabNum; i++) {
				titleList.add(SequenceDiagramTabbedPane.getInstance().getTitleAt(i));
			}						
			tabList.setListData(titleList.toArray());
		}
		
		public int getSelectedIndex() {
			return tabList.getSelectedIndex();
		}
		
		/**
		 * Returns null when nothing is selected; the cast holds because the list is filled from
		 * getTitleAt strings.
		 */
		public String getSelectedString() {
			return (String) tabList.getSelectedValue();
		}
		
		public void setSelectedIndex (int index) {
			tabList.setSelectedIndex(index);
		}
		
		/**
		 * Entries are tab titles, so a filter's diagram name selects the tab with the same title,
		 * and true scrolls it into view.
		 */
		public void setSelectedObject(Object o) {
			tabList.setSelectedValue(o, true);
		}
	}
	
	/**
	 * Three labelled check-text fields for package, class and object ID, stacked in one column.
	 * The setters skip "*" or empty input, so they only overwrite a field when there is a concrete
	 * value.
	 */
	private class SetObjectPanel extends JPanel {
		private CheckTextFieldPanel packageCheck = new CheckTextFieldPanel("Specify pakcage name.", "*");
		private CheckTextFieldPanel classCheck = new CheckTextFieldPanel("Specify class name.", "*");
		private CheckTextFieldPanel idCheck = new CheckTextFieldPanel("Specify object ID.", "*");
			
		SetObjectPanel() {
			super();

			this.packageCheck.setBorder(BorderFactory.createTitledBorder("Package"));			
			this.classCheck.setBorder(BorderFactory.createTitledBorder("Class"));			
			this.idCheck.setBorder(BorderFactory.createTitledBorder("ID"));

			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();			
			this.setLayout(gb);
			
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.gridx = 0;
			cons.gridwidth = 2;
			cons.weightx = 1.0;
			
			gb.setConstraints(packageCheck, cons);
			this.add(packageCheck);
			
			gb.setConstraints(classCheck, cons);
			this.add(classCheck);
			
			gb.setConstraints(idCheck, cons);
			this.add(idCheck);
			
			// This packs the enclosing FilterDialog, not this panel; it runs while the
			// FilterDialog is still being constructed.
			FilterDialog.this.pack();
		}
		
		public boolean isPackageSpecified() {
			return packageCheck.isSelected();
		}
		
		public boolean isClassSpecified() {
			return classCheck.isSelected();
		}
		
		public boolean isIdSpecified() {
			return idCheck.isSelected();
		}
		
		public String getPackageName() {
			return packageCheck.getText();
		}
		
		public String getClassName() {
			return classCheck.getText();
		}
		
		public String getIdString() {
			return idCheck.getText();
		}		
		
		public void clear() {
			packageCheck.clear();
			classCheck.clear();
			idCheck.clear();
			
			// Re-enabling all three fields here is what restores callee editability after a form
			// reset.
			this.setPackageEditable(true);
			this.setClassEditable(true);
			this.setIdEditable(true);
		}

		/**
		 * setPackageEditable & setPackageNameは分けてつかってください
		 */
		public void setPackageName(String packageName) {
			// A "*" value leaves the field untouched, so previous text survives unless clear() ran
			// first. A null name throws NullPointerException.
			if(packageName.equals("*") == false) {
				packageCheck.setText(packageName);			
				packageCheck.selected();
				packageCheck.check();
			}
		}
		
		/**
		 * setClassEditable & setClassNameは分けてつかってください
		 */
		public void setClassName(String className) {
			if(className.equals("*") == false) {
				classCheck.setText(className);
				classCheck.selected();
				classCheck.check();
			}			
		}
		
		/**
		 * setIdEditable & setIdsは分けてつかってください
		 */
		public void setIds(Set ids) {
			// Joins the ids with commas and drops the trailing one. For example, a set iterating 3
			// then 7 builds "3,7," and then "3,7"; order follows the set's iterator. An empty set
			// leaves the field untouched, and a null set throws NullPointerException.
			if(ids.isEmpty() == false) {
				StringBuffer buffer = new StringBuffer();
				Iterator it = ids.iterator();
				while(it.hasNext()) {
					buffer.append(it.next() + ",");
				}
				idCheck.setText(buffer.substring(0, buffer.length() - 1));
				idCheck.selected();
				idCheck.check();
			}				
		}
		
		/**
		 * Only enables or disables the field; its text is kept and is still returned by the
		 * getters.
		 */
		public void setPackageEditable(boolean editable) {
			packageCheck.setEnabled(editable);
		}
		
		public void setClassEditable(boolean editable) {
			classCheck.setEnabled(editable);
		}
		
		public void setIdEditable(boolean editable) {
			idCheck.setEnabled(editable);
		}
	}
}
