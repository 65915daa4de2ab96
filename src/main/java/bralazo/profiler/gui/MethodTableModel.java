/*
 * Table model that lists Method entries in three columns: package, class and method name. The list
 * is copied in on construction. Afterwards it is changed through add, delete and set, which notify
 * listeners, while getMethods hands out an unmodifiable view.
 */
package bralazo.profiler.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MethodTableModel extends AbstractTableModel
{

    private List methods = new ArrayList();

    protected MethodTableModel()
    {

    }

    protected MethodTableModel(List methods)
    {
        this.methods.addAll(methods);
    }

    /**
     * Unlike add, this appends without firing a table event, so attached views show the new row
     * only after a later change notification.
     */
    public void addMethod(Method method)
    {
        this.methods.add(method);
    }

    public int getRowCount()
    {
        return methods.size();
    }

    public int getColumnCount()
    {
        return 3;
    }

    public String getColumnName(int columnIndex)
    {
        if (columnIndex == 0)
            return "Package";
        if (columnIndex == 1)
            return "Class";
        if (columnIndex == 2)
            return "Method";
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Out-of-range rows or columns yield null instead of throwing.
        if (rowIndex < 0 || rowIndex >= this.methods.size() || columnIndex < 0 || columnIndex > 2)
            return null;
        if (columnIndex == 0)
            return ((Method) methods.get(rowIndex)).getPackageName();
        if (columnIndex == 1)
            return ((Method) methods.get(rowIndex)).getClassName();
        if (columnIndex == 2)
            return ((Method) methods.get(rowIndex)).getMethodName();
        return null;

    }

    public void add(Method method)
    {
        methods.add(method);
        fireTableDataChanged();
    }

    public void delete(int index)
    {
        // An out-of-range index is ignored silently and no event is fired.
        if (index < 0 || index >= methods.size())
            return;
        methods.remove(index);
        fireTableDataChanged();
    }

    public void set(int index, Method newMethod)
    {
        if (index < 0 || index >= methods.size())
            return;
        methods.set(index, newMethod);
        fireTableDataChanged();
    }

    public int size()
    {
        return methods.size();
    }

    public List getMethods()
    {
        // Callers get an unmodifiable view backed by the live list, so later edits show through it
        // but cannot be made through it.
        return Collections.unmodifiableList(methods);
    }

    public Method getMethod(int index)
    {
        // Unlike getValueAt, this does no range check, so a bad index throws from the list.
        return (Method) methods.get(index);
    }
}
