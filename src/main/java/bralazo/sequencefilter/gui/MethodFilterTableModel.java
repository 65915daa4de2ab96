/*
 * Swing table model that lists MethodFilter rows in insertion order in five columns: diagram,
 * method, caller text, callee text and type name. Every add, remove or set fires a full
 * data-changed event so attached tables redraw. Index-based methods ignore indices that are out of
 * range, and getFilter returns null for them.
 */
package bralazo.sequencefilter.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MethodFilterTableModel extends AbstractTableModel {
	private List filterList = new ArrayList();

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
		return 5;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		if (column == 0) {
			return "Diagram";
		} else if (column == 1) {
			return "Method";
		} else if (column == 2) {
			return "Caller";
		} else if (column == 3) {
			return "Callee";
		} else if (column == 4) {
			return "type";
		}
		// Any column outside 0 to 4 gets a null header.
		return null;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 needs only the SequenceFilter base. The other columns cast to MethodFilter,
			// which addMethodFilter's parameter type guarantees for every row.
			return ((SequenceFilter) filterList.get(rowIndex)).getDiagramName();
		} else if (columnIndex == 1) {
			return ((MethodFilter) filterList.get(rowIndex)).getMethodName();
		} else if (columnIndex == 2) {
			return ((MethodFilter) filterList.get(rowIndex)).getCaller();
		} else if (columnIndex == 3) {
			return ((MethodFilter) filterList.get(rowIndex)).getCallee();
		} else if (columnIndex == 4) {
			return ((MethodFilter) filterList.get(rowIndex)).getTypeName();
		}
		return null;
	}
	public void addMethodFilter(MethodFilter filter){
		filterList.add(filter);
		// Signals every listener to reload all rows, not just the appended one.
		fireTableDataChanged();
	}
	public void removeMethodFilter(int index){
		// An index out of range is ignored without firing any event.
		if(index >=0 && index < filterList.size()){
			filterList.remove(index);
			fireTableDataChanged();
		}
	}
	public void setMethodFilter(int index,MethodFilter filter){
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
