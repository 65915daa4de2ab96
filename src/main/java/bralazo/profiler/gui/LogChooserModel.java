/*
 * Two-column table model over a raw list: column 0 yields the list element itself, which
 * LogChooser reads as a LogFile, and column 1 yields that file's method call count.
 */
package bralazo.profiler.gui;

import bralazo.profiler.LogFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LogChooserModel extends AbstractTableModel
{
    List logList = new ArrayList();

    public void setLogList(List logList)
    {
        // The list is held by reference, not copied; a null list gives zero rows.
        this.logList = logList;
        // Firing a data change makes attached tables re-query the row count and cell values.
        fireTableDataChanged();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public int getRowCount()
    {
        if (logList == null)
            return 0;
        return logList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (logList == null)
            return null;
        if (columnIndex == 0)
            return logList.get(rowIndex);
        if (columnIndex == 1)
            return new Integer(((LogFile) logList.get(rowIndex)).getMethodCallNum());
        return null;

    }

    public LogChooserModel()
    {
    }

}
