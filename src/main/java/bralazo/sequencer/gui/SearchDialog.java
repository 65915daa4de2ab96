/*
 * Provides a modeless search window over the main frame. The user types a key, chooses method or
 * object as the target and down or up as the direction, and Search passes these to the selected
 * diagram panel's search. The choices are sent as SequenceDiagramPanel's SEARCH_METHOD,
 * SEARCH_OBJECT, DOWN_SEARCH and UP_SEARCH constants. The dialog is only hidden, never disposed,
 * so the same instance comes back with its last key and choices.
 */
package bralazo.sequencer.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SearchDialog extends JDialog{
  private final JFrame frame;
  private final JTextField keyField;
  private final JRadioButton downButton;
  private final JRadioButton upButton;
  private final JRadioButton methodButton;
  private final JRadioButton objectButton;

  public SearchDialog() {
    super(MainFrame.getInstance(), "Search");
    setResizable(false);
    this.frame = MainFrame.getInstance();
    setSize(new Dimension(400, 200));
    // Closing the window only hides it, so the typed key and the selected buttons are kept for the
    // next opening.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    Container cp = getContentPane();

    JPanel keyPanel = new JPanel();
    keyPanel.setBorder(BorderFactory.createTitledBorder("Find"));
    this.keyField = new JTextField(20);
    keyPanel.add(keyField);

    JPanel targetPanel = new JPanel();
    targetPanel.setBorder(BorderFactory.createTitledBorder("Target"));
    targetPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    this.methodButton = new JRadioButton("Method", true);
    this.objectButton = new JRadioButton("Object");
    // Each group allows just one of its two buttons to be selected; Method and down start out
    // selected.
    ButtonGroup group2 = new ButtonGroup();
    group2.add(methodButton);
    group2.add(objectButton);
    targetPanel.add(methodButton);
    targetPanel.add(objectButton);

    JPanel directionPanel = new JPanel();
    directionPanel.setBorder(BorderFactory.createTitledBorder("Direction"));
    directionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    this.downButton = new JRadioButton("down", true);
    this.upButton = new JRadioButton("up");
    ButtonGroup group1 = new ButtonGroup();
    group1.add(downButton);
    group1.add(upButton);
    directionPanel.add(downButton);
    directionPanel.add(upButton);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JButton serchButton = new JButton("Search");
    JButton cancelButton = new JButton("Cancel");
    buttonPanel.add(serchButton);
    buttonPanel.add(cancelButton);

    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints cons = new GridBagConstraints();
    // Every panel uses gridx 0 and the default relative row, so the panels stack in one column,
    // each anchored to the top left.
    cp.setLayout(gb);
    cons.anchor = GridBagConstraints.NORTHWEST;
    cons.gridx = 0;
    cons.weightx = 1.0;
    cons.weighty = 0.0;

    gb.setConstraints(keyPanel, cons);
    cp.add(keyPanel);
    gb.setConstraints(targetPanel, cons);
    cp.add(targetPanel);
    gb.setConstraints(directionPanel, cons);
    cp.add(directionPanel);
    gb.setConstraints(buttonPanel, cons);
    cp.add(buttonPanel);

    // pack works out the size from the panels and replaces the 400x200 size set earlier.
    this.pack();

    serchButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // An empty key skips the search but still hides the dialog.
          if(!keyField.getText().equals("")) {
            SequenceDiagramPanel selectedDiagram = SequenceDiagramTabbedPane.getInstance().getSelectedDiagram();
            // With no diagram selected the action returns before setVisible(false) is reached, so
            // the dialog stays open.
            if(selectedDiagram == null) {
              return;
            }
            int target;
            if(methodButton.isSelected()) {
              target = SequenceDiagramPanel.SEARCH_METHOD;
            } else {
              target = SequenceDiagramPanel.SEARCH_OBJECT;
            }
            int direction;
            if(downButton.isSelected()) {
              direction = SequenceDiagramPanel.DOWN_SEARCH;
            } else {
              direction = SequenceDiagramPanel.UP_SEARCH;
            }

            selectedDiagram.search(keyField.getText(), target, direction);
          }
          setVisible(false);
        }
      }
    );

    cancelButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
          // Cancel also asks the main frame for keyboard focus, which Search does not do.
          MainFrame.getInstance().requestFocusInWindow();
        }
      }
    );
  }

  /**
   * Overridden so the dialog is placed relative to frame each time it is shown; hiding it does not
   * move it.
   */
  public void setVisible(boolean b) {
    if(b) {
        setLocationRelativeTo(frame);
    }
    super.setVisible(b);
  }
}
