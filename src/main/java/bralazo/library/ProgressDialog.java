package bralazo.library;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * A class for a simple progress dialog
 * 
 * <code>ProgressDialog</code> can show progress with percentage values 
 * and bar graph of the value.
 *
 */
public class ProgressDialog extends JDialog implements ProgressListener {
    // progress bar
    private final JProgressBar progressBar = new JProgressBar();
    // parent component
    private final Component owner;
    // text that shows percentage values
    private final JLabel percentage;

    /**
     *  Constructs <code>ProgressDialog</code> owned by the given frame.
     */
    public ProgressDialog(JFrame owner) {
        // Modal, so setVisible(true) blocks until the dialog is hidden.
        super(owner, "Progress", true);
        // Runs before the labels exist; only the bar is touched here.
        setValue(0);
        this.owner = owner;

        // set layout of a content pane
        Container cp = getContentPane();
        // set subpanel to put some components
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        // make sub panel layout as 2 rows 1 column grid
        panel.setLayout(new GridLayout(2, 1));
        // initialize percentage
        percentage = new JLabel("0%");
        percentage.setHorizontalAlignment(JLabel.CENTER);
        // construct sub panel
        panel.add(percentage);
        panel.add(progressBar);

        // construct content pane
        cp.add(panel);

        setSize(200, 50);
        setResizable(false);
        // setUndecorated is only allowed while the dialog is not displayable; calling it after the
        // dialog is shown throws.
        setUndecorated(true);
    }
    /**
     * Sets maximum value of progress bar
     */
    public void setMaximum(int i) {
        progressBar.setMaximum(i);
    }
    public void setMinimun(int i) {
        progressBar.setMinimum(i);
    }
    /**
     * Sets value of progress bar
     */
    public void setValue(int i) {
        progressBar.setValue(i);
    }
    /**
     * Shows this dialog at the center of it's owner component.
     */
    public void setVisible(boolean b) {
        // Centers on the owner each time it is shown.
        if(b)
            setLocationRelativeTo(owner);
        super.setVisible(b);
    }
    /**
     * Updates the bar and percentage text, and hides the dialog once the maximum is reached.
     */
    public void progress(int value, int max) {
        // The bar's minimum stays as set, so value is taken relative to it.
        setMaximum(max);
        setValue(value);
        // Integer percent rounded down, e.g. 7 of 9 gives 77%, worked out in long so that large
        // counts do not overflow; an empty task (max 0) is complete.
        percentage.setText((max == 0 ? 100 : (long) value * 100 / max) + "%");
        percentage.repaint();
        progressBar.repaint();
        // Hiding the modal dialog releases the thread that showed it. The hide runs on the event
        // thread, which is free again only once a modal show has started, so a run that ends
        // before the dialog is shown still closes it.
        if(value >= max) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setVisible(false);
                }
            });
        }
    }
}
