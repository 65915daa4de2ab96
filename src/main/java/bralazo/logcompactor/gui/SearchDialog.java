/*
 * Dialog that takes a search key and a direction, copies five field checkboxes into flags on the
 * frame's text area, then runs an upward or downward search there. The dialog is built once and
 * hidden rather than disposed, and setVisible centres it over the frame each time it is shown.
 */
package bralazo.logcompactor.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SearchDialog extends JDialog {

    private final LogTextAreaFrame frame;
    private final JTextField keyField;
    private final JCheckBox packageCheck, classCheck, methodCheck, 
                        idCheck, argCheck;
    private final JRadioButton downButton, upButton;
    
    
    public SearchDialog(LogTextAreaFrame frame){
        super(frame,"Search");
        setResizable(false);
        this.frame = frame;
        setSize(new Dimension(400,200));
        // Closing only hides the dialog, so the same instance and its last key can be shown again.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        Container cp = getContentPane();
        JPanel panel = new JPanel();
        keyField = new JTextField(20);
        JButton serchButton = new JButton("Search");
        JButton cancelButton = new JButton("Cancel");
        packageCheck = new JCheckBox("package", true);
        classCheck = new JCheckBox("class", true);
        methodCheck = new JCheckBox("method", true);
        idCheck = new JCheckBox("object-id", true);
        argCheck = new JCheckBox("argments", true);
        downButton = new JRadioButton("down", true);
        upButton = new JRadioButton("up");
        // The group keeps down and up mutually exclusive, with down selected at start.
        ButtonGroup group = new ButtonGroup();
        group.add(downButton);
        group.add(upButton);
        
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        panel.setLayout(gb);
        // Row 0 holds the key field across two columns and the search button in column 2; row 1
        // holds down, up and cancel in columns 0 to 2.
        cons.fill = GridBagConstraints.BOTH;
        
        cons.gridwidth = 2;
        cons.gridheight = 1;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        gb.setConstraints(keyField, cons);
        panel.add(keyField);
        
        cons.gridx = 2;
        cons.gridwidth = 1;
        gb.setConstraints(serchButton, cons);
        panel.add(serchButton);
 
        cons.gridx = 0;
        cons.gridy = 1;
        
        cons.gridx = 0;
        gb.setConstraints(downButton, cons);
        panel.add(downButton);
        cons.gridx = 1;
        gb.setConstraints(upButton, cons);
        panel.add(upButton);
        cons.gridx = 2;
        gb.setConstraints(cancelButton, cons);
        panel.add(cancelButton);
        
        
        cp.add(panel);
        
        // pack resizes the dialog to the panel's preferred size, replacing the 400 by 200 size set
        // earlier.
        pack();
        serchButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                // An empty key does nothing and leaves the dialog open.
                if(!keyField.getText().equals("")){
                    // Every flag is written, true or false, so settings from a previous search do
                    // not carry over.
                    if(packageCheck.isSelected())
                        frame.getTextArea().packageSerch = true;
                     else
                         frame.getTextArea().packageSerch = false;
                    
                    if(classCheck.isSelected())
                        frame.getTextArea().classSerch = true;
                     else
                         frame.getTextArea().classSerch = false;
                    
                    if(methodCheck.isSelected())
                        frame.getTextArea().methodSerch = true;
                     else
                         frame.getTextArea().methodSerch = false;
                    
                    if(idCheck.isSelected())
                        frame.getTextArea().idSerch = true;
                     else
                         frame.getTextArea().idSerch = false;
                    
                    if(argCheck.isSelected())
                        frame.getTextArea().argSerch = true;
                     else
                         frame.getTextArea().argSerch = false;
  
                    // Runs after all five flags are set, so the search sees this dialog's choices.
                    if(downButton.isSelected())
                        frame.getTextArea().searchDown(keyField.getText());
                    else
                        frame.getTextArea().searchUp(keyField.getText());
                    // After searching, the dialog hides and focus returns to the text area.
                    SearchDialog.this.setVisible(false);
                    frame.getTextArea().requestFocusInWindow();
                }
            }
        });
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                SearchDialog.this.setVisible(false);
                // Cancel sends focus to the frame rather than to the text area.
                frame.requestFocusInWindow();
            }
        });
        
    }
    
    public void setVisible(boolean b){
        // Recentres on the frame each time the dialog is shown, not when it is hidden.
        if(b) setLocationRelativeTo(frame);
        super.setVisible(b);
    }

}
