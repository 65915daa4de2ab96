package bralazo.logcompactor.gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Shows the method-keyed plot and the object-keyed plot, each filled by prot().
 */
public class WorkingSetFrame extends JFrame {
    private final WorkingSetCanvas wc1;
    private final WorkingSetCanvas wc2;
    private final JScrollPane scroll;
    public WorkingSetFrame(String label){
        super(label);
        Container cp = getContentPane();
        wc1 = new WorkingSetCanvas(WorkingSetCanvas.METHOD_PROT);
        wc2 = new WorkingSetCanvas(WorkingSetCanvas.OBJECT_PROT);
        JSplitPane split = new JSplitPane();
        split.setLeftComponent(wc1);
        split.setRightComponent(wc2);
        // The split pane shows both plots side by side in one scroll pane.
        scroll = new JScrollPane(split);
        cp.add(scroll);
    }
    
    public WorkingSetCanvas getMethodCanvas(){
        return wc1;
    }
    
    public void prot(){
        wc1.prot();
        wc2.prot();
        scroll.revalidate();
    }
}
