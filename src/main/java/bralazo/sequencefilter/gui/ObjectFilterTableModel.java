/*
 * Swing table model that lists ObjectFilter rows in insertion order in three columns: diagram,
 * object and type name. Add, remove and set each fire a full data-changed event. Index-based
 * methods quietly ignore indices out of range, and getFilter returns null for them.
 */
package bralazo.sequencefilter.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ObjectFilterTableModel extends AbstractTableModel {
	private List filterList = new ArrayList();
	public ObjectFilterTableModel(){
		
	}
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return filterList.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 3;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		if (column == 0) {
			return "Diagram";
		} else if (column == 1) {
			return "Object";
		} else if (column == 2) {
			return "Type";
		}
		// Any column index other than 0, 1 or 2 gets a null header.
		return null;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return ((SequenceFilter) filterList.get(rowIndex)).getDiagramName();
		} else if (columnIndex == 1) {
			// Returns the built ISequenceFilter itself, so a default renderer shows its toString
			// text. This cell is null when the row's type matched neither code.
			return ((ObjectFilter) filterList.get(rowIndex)).getFilter();
		} else if (columnIndex == 2) {
			return ((ObjectFilter) filterList.get(rowIndex)).getTypeName();
		}
		return null;
	}
	public void addObjectFilter(ObjectFilter filter){
		filterList.add(filter);
		fireTableDataChanged();
	}
	public void removeObjectFilter(int index){
		// An index out of range changes nothing and fires no event.
		if(index >=0 && index < filterList.size()){
			filterList.remove(index);
			fireTableDataChanged();
		}
	}
	public void setObjectFilter(int index,ObjectFilter filter){
		if(index >=0 && index < filterList.size()){
			filterList.set(index,filter);
			fireTableDataChanged();
		}
	}
	public SequenceFilter getFilter(int index){
		if(index >= 0 && index < filterList.size())
			return (SequenceFilter)filterList.get(index);
		return null;
	}
}
