/*
 * Window holding two working-set canvases, one keyed by method and one by object id; prot asks
 * both to recompute their points and then revalidates the scroll pane.
 */
package bralazo.logcompactor.gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class WorkingSetFrame extends JFrame {
    private final WorkingSetCanvas methodCanvas;
    private final WorkingSetCanvas objectCanvas;
    private final JScrollPane scroll;
    public WorkingSetFrame(String label){
        super(label);
        Container cp = getContentPane();
        methodCanvas = new WorkingSetCanvas(WorkingSetCanvas.METHOD_PROT);
        objectCanvas = new WorkingSetCanvas(WorkingSetCanvas.OBJECT_PROT);
        JSplitPane split = new JSplitPane();
        split.setLeftComponent(methodCanvas);
        split.setRightComponent(objectCanvas);
        // The split pane shows both plots side by side in one scroll pane.
        scroll = new JScrollPane(split);
        cp.add(scroll);
    }
    
    public WorkingSetCanvas getMethodCanvas(){
        return methodCanvas;
    }
    
    public void prot(){
        methodCanvas.prot();
        objectCanvas.prot();
        // Runs after both canvases have set new preferred sizes, so the scroll bars follow the
        // larger plot.
        scroll.revalidate();
    }
}
