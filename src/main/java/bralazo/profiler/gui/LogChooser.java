/*
 * A single-selection, read-only table of log files. Double-clicking a row parses that row's file
 * into a call tree and opens it as a new sequence diagram tab. If no tree comes back, an error
 * dialog is shown instead. Column 0 must hold LogFile objects, as LogChooserModel supplies.
 */
package bralazo.profiler.gui;

import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.profiler.LogFile;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.gui.MainFrame;
import bralazo.sequencer.gui.SequenceDiagramTabbedPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class LogChooser extends JTable
{
    public LogChooser(TableModel model)
    {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The model must have at least two columns, because columns 0 and 1 are fetched by index
        // here.
        TableColumn c0 = this.getColumnModel().getColumn(0);
        c0.setHeaderValue("logfile");
        c0.setWidth(200);
        c0.setPreferredWidth(200);
        
        TableColumn c1 = this.getColumnModel().getColumn(1);
        c1.setHeaderValue("methods");
        c1.setWidth(100);
        c1.setPreferredWidth(100);
        
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    int index = getSelectedRow();
                    // Column 0 is read back as the LogFile itself, so the model must return the
                    // list element there rather than a display string.
                    final LogFile logFile = (LogFile) getValueAt(index, 0);
                    
                    File file = logFile.getFile();
                    
                    CallTree tree = CallTreeManager.getInstance().makeCallTree(file);
                    // A null tree is treated as an unreadable file: the user gets an error dialog
                    // titled "File format error." and no tab is opened.
                    if (tree == null) 
                    {
                        JOptionPane.showMessageDialog(MainFrame.getInstance(), "" ,"File format error.", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    final SequenceModel model = new SequenceModel(tree);
                    SequenceDiagramTabbedPane.getInstance().addNewDiagram(model, file.getName());
                }
                
            }
        });
    }

    
    /**
     * Because every cell refuses editing, a double-click never starts a cell editor and reaches
     * the mouse listener instead.
     */
    public boolean isCellEditable(int rowIndex, int vColIndex)
    {
        return false;
    }

}
