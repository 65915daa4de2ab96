package bralazo.library;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * GUI Component that contains a JTextField 
 * 
 */
public class LineTextFieldPanel extends JPanel {
    private final JTextField field;
    // constraints used by this panel
    private GridBagConstraints cons = new GridBagConstraints();
    // If couldontSetLayout is true, <code>setLayout</code> does not change layout.
    private boolean couldontSetLayout = false;

    /**
     * Constructs with a text field that contains given text
     * @param defaultText initial text of this panel
     */
    public LineTextFieldPanel(String defaultText){
        field = new JTextField(defaultText, 20);

        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        // From here on setLayout ignores every call, so the GridBagLayout cast in add never fails.
        couldontSetLayout = true;
        cons.fill = GridBagConstraints.BOTH;
        // Every component added later shares this row and fills both ways.
        cons.gridy = 1;
        cons.weightx = 1;
        cons.weighty = 1;
        gb.setConstraints(field, cons);
        add(field);
        // Components added after the text field get no horizontal weight, so the text field takes
        // the extra width.
        cons.weightx = 0;
    }

    /**
     * Adds the specified component to this panel with this object's constraints.
     */
    public Component add(Component comp) {
        // JPanel's constructor calls setLayout before couldontSetLayout is set, so until the
        // constructor sets a GridBagLayout this cast does not hold.
        GridBagLayout gb = (GridBagLayout)getLayout();
        gb.setConstraints(comp, cons);
        super.add(comp);
        return comp;
    }

    /**
     * Once the constructor has set the layout, this method no longer changes it.
     */
    public void setLayout(LayoutManager manager) {
        // Guards against callers replacing the GridBagLayout that add depends on.
        if (!couldontSetLayout) {
            super.setLayout(manager);
        }
    }

    /**
     * Returns a text field in this panel
     * @return this panel's text field
     */
    public JTextField getTextField() {
        return field;
    }

    /**
     * Enables or disables the text field
     * @param b indicates if text field is enabled(true) or not(false)
     */
    public void setTextEnabled(boolean b){
        field.setEnabled(b);
    }

    /**
     * Sets the text of the text field
     * @param text text of the text field
     */
    public void setText(String text){
        field.setText(text);
    }

    /**
     * Returns the text of the text field
     * @return text of the text field
     */
    public String getText() {
        return field.getText();
    }
}
