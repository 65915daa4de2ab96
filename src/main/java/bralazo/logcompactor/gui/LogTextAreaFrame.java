/*
 * Builds the trace log window: a text area and a loop canvas side by side in a split pane inside
 * one scroll pane, with a count panel below and a search menu item. While the window is visible
 * and a call tree exists, it listens to the first call tree and rebuilds through renew on each
 * change. renew reloads the text area's rows before renewing the loop canvas and the counts, all
 * on the Swing event thread. load does the same work synchronously for a given node list.
 */
package bralazo.logcompactor.gui;

import bralazo.library.DataChangeListener;
import bralazo.node.CallTreeManager;
import bralazo.node.NodeList;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * &lt;Class&gt;LogTextAreaFrame extends JFrame implements DataChangeListener <br>
 * &lt;Brief&gt;ログ表示画面<br> 
 */
public class LogTextAreaFrame extends JFrame implements DataChangeListener {
    private static final Insets MARGIN = new Insets(0,50,0,0);
    /**
     * 表示させるテキストエリア
     */
    private final LogTextArea textArea;
    /**
     * テキストエリアに着けるスクロールバー
     */
    private final JScrollPane textScroll;
    /**
     * テキストエリアとループ表示を並べるスプリット
     */
    private final JSplitPane split;
    /**
     * ループを表示させるキャンバス
     */
    private final LoopCanvas drawLoopCanvas;
    
    private final LineNumPanel linePanel;
    
    private final SearchDialog searchDialog;
    /**
     * コンストラクタ
     */
    public LogTextAreaFrame(){
        super("Trace Log");
        Container cp = getContentPane();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        cp.setLayout(gb);
        searchDialog = new SearchDialog(this);
        // メニューバーの設定
        JMenu editMenu = new JMenu("Edit");
        JMenuItem item = new JMenuItem("Search");
        editMenu.add(item);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(editMenu);
        setJMenuBar(menuBar);
        item.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                searchDialog.setVisible(true);
            }
        });
        // The loop canvas takes the text area as an argument, so the text area must be built
        // first.
        textArea = new LogTextArea(this, 500, 600);
        
        drawLoopCanvas = new LoopCanvas(this, textArea);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true);
        split.setLeftComponent(textArea);
        split.setRightComponent(drawLoopCanvas);
        split.setDividerSize(2);
        textScroll = new JScrollPane();
        // Both panes scroll together because the split, not each pane, is the viewport's view.
        textScroll.getViewport().add(split);
        textScroll.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // scrollBar速度変更
        textScroll.getVerticalScrollBar().setUnitIncrement(100);
        // The text area uses this bar's model for its row calculations, so it is handed over here
        // rather than found by the parent search in paint.
        textArea.setScrollBar(textScroll.getVerticalScrollBar());
        linePanel = new LineNumPanel();
        linePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        cons.fill = GridBagConstraints.BOTH;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        gb.setConstraints(textScroll, cons);
        cp.add(textScroll);
        // gbLayoutのconstraintsの設定
        cons.gridy = 1;
        cons.weightx = 1.0;
        // weighty 0 keeps the count panel at its preferred height while the scroll pane takes the
        // extra space.
        cons.weighty = 0;
        gb.setConstraints(linePanel, cons);
        cp.add(linePanel);
    }
    
    public void renew() {
        // Queued onto the Swing event thread. The loop canvas is renewed after the text area has
        // reloaded its rows.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                NodeList nodes = CallTreeManager.getInstance().getCallTree(0).getTopNodeList();
                textArea.setNodeList(nodes);
                textArea.load();
                drawLoopCanvas.renew();
                linePanel.setMaxLine(CallTreeManager.getInstance().getCallTree(0).getMethodCallNum());
                // Uses half the row count, since each call or block contributes a pair of rows.
                linePanel.setNowLine(textArea.getLineCount() / 2);
                textScroll.revalidate();
                textArea.repaint();
                drawLoopCanvas.repaint();
            }
        });
    }

    public void setVisible(boolean visible) {
        // The listener is added or removed only on visibility transitions, so repeated
        // setVisible(true) calls do not register it twice. With no call tree, nothing is
        // registered.
        if (CallTreeManager.getInstance().getCallTreeNum() > 0) {
            if (!isVisible() && visible) {
                CallTreeManager.getInstance().getCallTree(0).addDataChangeListener(this);
                
                renew();
                
                // pack runs before the queued renew, so it sizes the window from the text area's
                // preferred size at that moment.
                pack();
            } else if (isVisible() && !visible) {
                CallTreeManager.getInstance().getCallTree(0).removeDataChangeListener(this);
            }
        }
        super.setVisible(visible);
    }

    /**
     * 第一引数にスクロールさせる
     * @param position スクロールさせる位置
     */
    public void scroll(int position){
        // Treats position as a pixel offset within the frame height and applies that fraction to
        // the scroll model's maximum; for example, 300 in a 600-pixel frame sets half the maximum.
        double max = getSize().getHeight();
        double rate = (position / max);
        BoundedRangeModel model = 
            textScroll.getVerticalScrollBar().getModel();
        int value = (int)(model.getMaximum() * rate);
        model.setValue(value);
    }
    
    public void load(NodeList top){

        textArea.setNodeList(top);        
        textArea.load();
        textArea.repaint();

        int lineNum = textArea.getLineCount();
        // Both counts are set to the full row count.
        linePanel.setNowLine(lineNum);
        linePanel.setMaxLine(lineNum);
        
        drawLoopCanvas.renew();
        drawLoopCanvas.repaint();
        System.gc();
        textScroll.revalidate();
    }
    
    public void load() {
        load(CallTreeManager.getInstance().getCallTree(0).getTopNodeList());
    }

    /**
     * Sets both counts to the current row count.
     */
    public void resetLineNum() {
        int i = textArea.getLineCount();
        linePanel.setMaxLine(i);
        linePanel.setNowLine(i);
    }
    
    /**
     * テキストエリアの遷移
     * @return 上記参照
     */
    protected LogTextArea getTextArea(){
        return textArea;
    }

    /**
     * スクロールバーの遷移
     * @return　上記参照
     */
    protected JScrollPane getScrollPane(){
        return textScroll;
    }

    /**
     * ログの再描画
     */
    public void dataChanged() {
        // Change notifications go through renew, so the rebuild runs on the event thread.
        renew();
    }

}
