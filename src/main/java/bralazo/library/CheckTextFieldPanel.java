/*
 * Pairs a check box with a one-line text field stacked beneath it, and the field is editable only
 * while the box is ticked. Unticking stores the typed text in backupText and shows the default
 * text. Ticking again puts the stored text back, so backupText carries the user's text across
 * toggles.
 */
package bralazo.library;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckTextFieldPanel extends JPanel {
    private final JCheckBox checkBox;
    private final LineTextFieldPanel textField;
    private final String defaultText;
    /**
     * Holds the last non-empty text seen on untick; it stays null after construction with an empty
     * default or after clear().
     */
    private String backupText;

    public CheckTextFieldPanel(String checkText, String defaultText) {
        this.defaultText = defaultText;
        checkBox = new JCheckBox(checkText);
        textField = new LineTextFieldPanel(defaultText);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        setLayout(gb);
        // Both parts share column 0 and stack top to bottom. Only the text field gets weighty, so
        // it takes any extra height while the box stays at the top left.
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.gridx = 0;
        cons.weightx = 1;
        gb.setConstraints(checkBox, cons);
        add(checkBox);
        cons.weighty = 1;
        gb.setConstraints(textField, cons);
        add(textField);
        // Starts unticked. With a non-empty default, this already saves the default as backupText.
        unSelected();

        checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                if (checkBox.isSelected()) {
                    selected();
                } else {
                    unSelected();
                }
			}
		});
    }

    public void selected() {
        if (backupText != null) {
            setText(backupText);
        }
        textField.setTextEnabled(true);
    }

    public void unSelected() {
        String temp = getText();
        // An empty field does not overwrite the saved text. For example, after "abc" is typed,
        // then cleared, then unticked, ticking again restores "abc".
        if (!temp.equals("")) {
            backupText = temp;
        }
        setText(defaultText);
        textField.setTextEnabled(false);
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public String getText() {
        return textField.getText();
    }

    public void clear() {
        checkBox.setSelected(false);
        unSelected();
        setText(defaultText);
        // This reset must come after unSelected(), which would otherwise re-save the current text.
        backupText = null;
    }

    public void check() {
        checkBox.setSelected(true);
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    /**
     * The text itself stays editable only while the panel is enabled and the box is checked.
     */
    public void setEnabled(boolean b) {
        checkBox.setEnabled(b);
        textField.setEnabled(b);
        textField.setTextEnabled(b && checkBox.isSelected());
    }
}
