/*
 * Renders a call tree as a scrollable list of text rows and lets the user select, navigate and
 * search them. load flattens the node list into NodeString rows: one start row and one end row per
 * call, loop children inlined, and a pair of NONE rows per block plus a BlockEntry for its frame.
 * paint then draws only the rows inside the visible part of the enclosing scroll pane. Selection
 * is a pair of row indices shared by the mouse handler, the arrow keys and search. Scrolling maps
 * a row index to a fraction of the panel height, which depends on charHeight being measured on the
 * first paint.
 */
package bralazo.logcompactor.gui;

import bralazo.node.BlockNode;
import bralazo.node.CallNode;
import bralazo.node.CallTreeManager;
import bralazo.node.LoopNode;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class LogTextArea extends JPanel{
    /**
     * Direction values passed to search. SERCH_DOWN scans toward higher rows; any other value
     * scans toward row 0.
     */
    public static final int SERCH_DOWN = 0;
    public static final int SERCH_RISE = 1;
    
    public static final Color selectionColor = new Color(204, 204, 255);

    public boolean packageSerch = true;
    public boolean classSerch = true;
    public boolean methodSerch = true;
    public boolean idSerch = true;
    public boolean argSerch = true;

    private final LogTextAreaFrame frame;
    /**
     * Top list that load flattens. It stays null if no call tree existed at construction, until
     * setNodeList is called.
     */
    private NodeList nodeList;
    private LoopCanvas loopCanvas;
    private int maxDigit = 1;
    /**
     * Call index of the last call row added by remake. paint uses its digit count to size the
     * line-number column.
     */
    private int maxIndex = 0;
    private int maxMethodNum = 0;
    /**
     * Selected row range, inclusive at both ends, with -1 meaning nothing is selected. The arrow
     * keys and search start from these values.
     */
    private int selectedStart = -1;
    private int selectedEnd = -1;
    /**
     * Rows in display order, one NodeString per row, so a list index equals the row's position on
     * screen.
     */
    private java.util.List strings = new ArrayList();
    private java.util.List nodes = new ArrayList();
    /**
     * BlockEntry frames in the order their opening rows were added, so their starts never
     * decrease; drawBlock relies on this to stop early.
     */
    private java.util.List blocks = new ArrayList();
    private static String lineSeparator = System.getProperty("line.separator");
    private Dimension defaultSize = new Dimension(100, 100);
    /**
     * Vertical scroll bar whose model drives all row and visible-range calculations. If it is not
     * set, paint finds it lazily.
     */
    private JScrollBar scrollBar = null;
    /**
     * charHeight starts at 0 and is set from font metrics on the first paint. Until then, row
     * positions and the panel height collapse to zero.
     */
    private int charWidth = 1, charHeight;
    /**
     * Horizontal indent per depth level, in character widths.
     */
    private int tabSize = 1;
    /**
     * Last key given to search, reused by the no-argument searchDown and searchUp and therefore by
     * F3.
     */
    private String searchText = null;

    public LogTextArea(LogTextAreaFrame frame, int width, int height) {
        this.frame = frame;
        setPreferredSize(new Dimension(width, height));
        setMinimumSize(defaultSize);
        setBackground(Color.white);

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Rows are charHeight pixels tall, so y maps to a 1-based row. With charHeight 15,
                // y 40 gives row 3, which is strings index 2.
                int y = e.getY();
                int line = y / charHeight + 1;     //はじまりが1からの恐れあり
                Node clicked = null;
                NodeString clickedStr = null;
                // A click below the last row leaves clicked null, which clears the selection
                // further down.
                if (line <= strings.size()) {
                    clickedStr = (NodeString) strings.get(line - 1);  //line-1
                    clicked = clickedStr.getNode();
                }

                // Without any call tree, the click changes nothing and no repaint follows.
                if (CallTreeManager.getInstance().getCallTreeNum() <= 0)
                    return;

                if (clicked == null) {
                    // nodeなしの場合は選択状態なしとする
                    LogTextArea.this.setSelectedRange(-1, -1);
                } else if (e.getClickCount() == 1) {
                    // This compares the whole modifier mask, so the left button only selects when
                    // no modifier key is held.
                    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                        // 左ボタンを押した場合選択する
                        LogTextArea.this.setSelectedRange(clickedStr.getStart(), clickedStr.getEnd());
                    } else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
                        // 右ボタンで選択状態をなしにする
                        LogTextArea.this.setSelectedRange(-1, -1);
                    }
                } else if (e.getClickCount() == 2) {
                    // A double click flips the node's behind flag. The rows, the loop drawing and
                    // the panel height all derive from that flag, so load, loopCanvas.renew and
                    // resize must follow before the pane revalidates.
                    clicked.setBehind(!clicked.isBehind());
                    LogTextArea.this.load();
                    loopCanvas.renew();
                    // The entry keeps its row; its end row is read from the reloaded rows.
                    int start = clickedStr.getStart();
                    LogTextArea.this.setSelectedRange(start, ((NodeString) strings.get(start)).getEnd());
                    LogTextArea.this.resize();
                    frame.getScrollPane().revalidate();
                }
                // Takes focus so that the key listener receives the arrow keys and F3.
                LogTextArea.this.requestFocusInWindow();
                LogTextArea.this.repaint();
                loopCanvas.repaint();
            }
        });

        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int tmp = 0;
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    // Down moves to the next call start row after the selection's last row,
                    // skipping end rows and block rows. It stops silently at the end of the list.
                    tmp = getSelectedEnd();
                    if (getStrings().size() <= tmp || tmp < 0)
                        return;
                    NodeString nstr;
                    do {
                        tmp++;
                        if (getStrings().size() <= tmp)
                            return;
                        nstr = (NodeString) getStrings().get(tmp);
                    } while (nstr.getType() != NodeString.START);

                    setSelectedRange(nstr.getStart(), nstr.getEnd());
                    // If the new row is below the view, scroll so the whole entry ends at the
                    // bottom of the view when it fits; otherwise bring its first row to the top.
                    // For example, row 100, 5 rows tall, with 30 visible rows scrolls to row 75.
                    if (!isInViewRange(tmp + 1)) {
                        int size = nstr.getEnd() - nstr.getStart() + 1;
                        int viewline = getViewLineNum();
                        if (size <= viewline)
                            scroll(tmp + size - viewline);
                        else
                            scroll(tmp);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    // Up selects the entry that the row just above the selection belongs to. An
                    // end row carries the start and end of the preceding sibling call, and a start
                    // row selects the enclosing call.
                    tmp = getSelectedStart() - 1;
                    if (getStrings().size() <= tmp || tmp < 0)
                        return;

                    NodeString nstr = (NodeString) getStrings().get(tmp);
                    setSelectedRange(nstr.getStart(), nstr.getEnd());
                    // Scrolls to one row above the new selection when that row is outside the
                    // view.
                    tmp = nstr.getStart() - 1;
                    if (!isInViewRange(tmp))
                        scroll(tmp);
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Left walks back from the selection's first row to the row whose node is the
                    // selected node's parent, then selects that row's range. Nothing happens at
                    // top level or if the walk passes row 0.
                    tmp = getSelectedStart();
                    if (getStrings().size() <= tmp || tmp < 0)
                        return;

                    NodeString nstr = (NodeString) getStrings().get(tmp);
                    Node parent = nstr.getNode().getParent();
                    Node ref;
                    if (parent == null)
                        return;
                    do {
                        tmp--;
                        if (tmp < 0)
                            return;
                        nstr = (NodeString) getStrings().get(tmp);
                        ref = nstr.getNode();
                    } while (ref != parent);
                    setSelectedRange(nstr.getStart(), nstr.getEnd());
                    if (!isInViewRange(tmp))
                        scroll(tmp);
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // Right selects the row directly below the selection's first row; for a call
                    // with children, that is its first child's start row.
                    tmp = getSelectedStart() + 1;
                    if (getStrings().size() <= tmp || tmp < 0)
                        return;

                    NodeString nstr = (NodeString) getStrings().get(tmp);
                    setSelectedRange(nstr.getStart(), nstr.getEnd());
                    // Scrolls by the same rule as the Down key.
                    if (!isInViewRange(tmp + 1)) {
                        int size = nstr.getEnd() - nstr.getStart() + 1;
                        int viewline = getViewLineNum();
                        if (size <= viewline)
                            scroll(tmp + size - viewline);
                        else
                            scroll(tmp);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_F3) {
                    // F3 repeats the last search downward, and Shift+F3 repeats it upward.
                    if (e.isShiftDown())
                        searchUp();
                    else
                        searchDown();
                }
                LogTextArea.this.repaint();
            }
        });

        if (CallTreeManager.getInstance().getCallTreeNum() <= 0)
            return;

        // Shows the first call tree by default; load must still be called to build the rows.
        nodeList = CallTreeManager.getInstance().getCallTree(0).getTopNodeList();
    }

    protected void setLoopCanvas(LoopCanvas loop) {
        this.loopCanvas = loop;
    }

    public void setNodeList(NodeList nodes)
    {
        this.nodeList = nodes;
    }

    public NodeList getNodeList() 
    {
        return nodeList; 
    }
    
    public List getStrings() 
    {
        return strings;
    }

    public void load() {
        clear();
        NodeList nodes = getNodeList();
        if (nodes != null) {
            remake(getNodeList(), getStrings(), 0);
            resize();
            revalidate();
        }
    }

    /**
     * Appends rows for list to strings, depth first. A call adds a START row, then its children's
     * rows one depth deeper, then an END row; both of its rows store the START row index as start
     * and the END row index as end. For example, an outer call with one child call yields 0 START
     * outer, 1 START inner, 2 END inner, 3 END outer, so outer spans 0..3 and inner spans 1..2.
     */
    private void remake(NodeList list, java.util.List strings, int callDepth) {
        NodeIterator it = list.nodeIterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();

            if (node instanceof CallNode) {
                CallNode call = (CallNode) node;
                int start = strings.size();
                // The end value here is a placeholder until the children have been added.
                NodeString entry = new NodeString(call.getStartString(), call, start, start, 
                                                        call.getCallIndex(), NodeString.START, callDepth);
                strings.add(entry);
                // Overwritten for every call, so after a full load it holds the last call's index
                // in row order.
                maxIndex = call.getCallIndex();
                remake(node.getChildren(), strings, callDepth + 1);
                // strings.size() here is the index the END row is about to take.
                int end = strings.size();
                entry.setEnd(end);
                NodeString strEnd = new NodeString(call.getEndString(), call, start, end, -1, NodeString.END, callDepth);
                strings.add(strEnd);
            } else if (node instanceof LoopNode) {
                // Loops add no rows of their own; their children appear at the loop's depth.
                remake(node.getChildren(), strings, callDepth);
            } else if (node instanceof BlockNode) {
                int start = strings.size();
                StringBuffer lbrace = new StringBuffer();
                // The frame covers rows starting just after the opening row; its end is fixed once
                // the children are added.
                BlockEntry bentry = new BlockEntry(start+1, 0, callDepth);
                blocks.add(bentry);
                
                // Opening and closing block rows are NONE rows with index -1, so neither a line
                // number nor text is drawn for them; they only reserve space for the frame.
                NodeString entry = new NodeString(lbrace.toString(), node, start, 0, -1, NodeString.NONE, callDepth);
                strings.add(entry); 
                
                remake(node.getChildren(), strings, callDepth);
                int end = strings.size();
                // Setting end+1 makes the frame's exclusive end the row after the closing row, so
                // drawBlock's loop reaches the closing row.
                bentry.setEnd(end+1);
                entry.setEnd(end);
                entry = new NodeString(lbrace.toString(), node, start, end, -1, NodeString.NONE, callDepth);
                strings.add(entry);
            }
        }
    }
    
    private void addAll(int index, Collection c) {}
    private void removeRange(int fromIndex, int toIndex) {}
    
    /**
     * Both lists must be emptied before remake, since remake only appends.
     */
    public void clear() {
        strings.clear();
        blocks.clear();
    }

    public int getLineCount() {
        return strings.size();
    }
    
    /**
     * Height is one charHeight per row plus 5 pixels; the current width is kept.
     */
    public void resize(){
        Dimension dim = new Dimension((int)getSize().getWidth(), 
                charHeight * strings.size() + 5);
        setSize(dim);
        setPreferredSize(dim);
        revalidate();
    }
    public void setScrollBar(JScrollBar scrollBar){
        this.scrollBar = scrollBar;
    }
    public JScrollBar getScrollBar() {
        return scrollBar;
    }
    /**
     * Converts a row index to a fraction of the panel height and applies that fraction to the
     * scroll model's maximum. For example, row 40 at charHeight 15 in a 3000-pixel panel gives
     * 0.2, so a model maximum of 3000 sets value 600.
     */
    public void scroll(int nstrIndex){
        double max = getSize().getHeight();
        double rate = (nstrIndex * charHeight / max);
        BoundedRangeModel model = 
            getScrollBar().getModel();
        int value = (int)(model.getMaximum() * rate);
        model.setValue(value);
        revalidate();
    }
    /**
     * Compares the row's position, (index + 1) / row count, against the visible fraction from
     * value/max to (value + extent)/max. For example, index 49 of 100 rows gives 0.5, which lies
     * inside 0.4..0.6 for value 400, extent 200 and max 1000. Returns false when there are no rows
     * or the model maximum is 0.
     */
    protected boolean isInViewRange(int nstrIndex){
        BoundedRangeModel model = 
            getScrollBar().getModel();
        double maxIndex = getStrings().size();
        if(maxIndex == 0) return false;
        double rate = (nstrIndex + 1) / maxIndex;
        int value = model.getValue();
        int extent = model.getExtent();
        double max = model.getMaximum();
        if(max == 0) return false;
        if(rate >= value / max
                && rate <= (value + extent) / max){
            return true;
        }else
            return false;
    }
    /**
     * Rows that fit in the visible part are the panel's rows times the visible fraction. For
     * example, 3000 / 15 gives 200 rows, and at extent/max 0.25 that gives 50.
     */
    protected int getViewLineNum(){
        BoundedRangeModel model = 
            getScrollBar().getModel();
        double rate = model.getExtent() / (double)model.getMaximum();
        return (int)(getSize().getHeight() / getCharHeight() * rate);
    }
    public void paint(Graphics g) {
        super.paint(g);
        // Font metrics are only reachable from a Graphics, so row size is measured here on the
        // first paint and the panel is resized to match.
        if (charHeight <= 1) {
            charHeight = g.getFontMetrics().getHeight();
            charWidth = g.getFontMetrics().charWidth('1');
            resize();
        }
        
        // 親のJScrollPaneから縦スクロールバーを取得する
        if(scrollBar == null){
            // Walks up the parents to the first JScrollPane. If there is none, comp ends null and
            // the whole panel is painted.
            Component comp = this;
            while((comp = comp.getParent()) != null){
                if(comp instanceof JScrollPane){
                    break;
                }
            }
            if(comp != null){
                scrollBar = ((JScrollPane)comp).getVerticalScrollBar();
            }
        }
        Dimension size = getSize();
        int min;
        int height;
        if(scrollBar != null){
            // BoundedRangeModel : model of scrollBar
            BoundedRangeModel model = scrollBar.getModel();
            // min is the pixel offset of the view's top: panel height times value/max, e.g. 3000 *
            // 600/3000 = 600. height is the visible pixel span, found the same way from the
            // extent.
            min = (int)(size.height * 
                (model.getValue() / (double)model.getMaximum()));
            height = (int)(size.height * (model.getExtent() / (double)model.getMaximum()));
        }else{
            min = 0;
            height = (int)size.getHeight();
        }
        
        int maxLineNumDigit = 1;
        if (!strings.isEmpty()) {
            // Column width is the digit count of maxIndex plus one; for example, 523 gives 4.
            maxLineNumDigit = Integer.toString(maxIndex).length() + 1;
        }

        // Only rows in the visible window are drawn; the extra row covers one cut off at the
        // bottom.
        int startIndex = min / charHeight;
        int endIndex = (min + height) / charHeight + 1;
        // Fills the inclusive selected rows, offset down by 3 pixels. When start equals end, no
        // fill is drawn.
        if (selectedStart < selectedEnd) {
            g.setColor(selectionColor);
            g.fillRect(0, 
                       selectedStart * charHeight + 3,
                       (int)getSize().getWidth(), 
                       (selectedEnd - selectedStart + 1) * charHeight);
        }
        
            
        g.setColor(Color.BLACK);
        // Draws the vertical divider between the line-number column and the text, only across the
        // visible span.
        g.drawLine(maxLineNumDigit * charWidth + 8, min, maxLineNumDigit * charWidth + 8, min + height);
        
        for (int i = startIndex; i < endIndex; ++i) {
            if (i < strings.size()) {
                drawString(g, i, maxLineNumDigit );
            }
        }
        // Frames are drawn after the text, so they sit on top of it.
        drawBlock(g, startIndex, endIndex, maxLineNumDigit);
    }
    
    /**
     * Draws a rectangle around each block whose rows overlap the visible range. Blocks are stored
     * in order of their starting rows, so the first block starting below endIndex ends the scan.
     * Width is the widest row inside the frame, counting leading tabs beyond the block's indent.
     */
    private void drawBlock(Graphics g, int startIndex, int endIndex, int maxDigit) {
        int x = maxDigit * charWidth + 10;
        BlockEntry bentry;
        
        Iterator it = blocks.iterator();

        while (it.hasNext()) {
            bentry = (BlockEntry) it.next();
            int start = bentry.getStart();
            int end   = bentry.getEnd();
            
            if (start > endIndex) {
                break;
            } else if (end >= startIndex) {
                int tempWidth;
                int width = 0;                
                // Scans from the first row inside the block through its closing row.
                for (int i = start; i < end; i++) {
                    String str = null;
                    try {
                        str = ((NodeString) strings.get(i)).getString();
                    } catch (Exception e) {
                        System.out.println(end);
                    }
                    tempWidth = 
                        (checkTabNum(str) - bentry.getIndent()) * tabSize * charWidth + 
                                g.getFontMetrics().stringWidth(str);
                    if (tempWidth > width)
                        width = tempWidth;
                }
                
                // The frame is indented by the block's depth and starts half a row above its first
                // inner row, so it surrounds the text baselines.
                g.drawRect(x + bentry.getIndent() * tabSize * charWidth,                            // x
                            (int) ((start - 0.5) * charHeight),                                     // y
                            width + 20,                                                             // width
                            (int) ((end - start + 0.5) * charHeight));                              // height
                            
            }
        }
    }
    
    /**
     * Every row goes through drawLineNumber, which skips rows with index -1, such as end rows and
     * block rows. Text is drawn only for rows whose node is a call, indented by depth.
     */
    private void drawString(Graphics g, int line, int maxDigit) {
        NodeString nstr = (NodeString) strings.get(line);
        drawLineNumber(g, line, nstr.getIndex(), maxDigit);

        if (nstr.getNode() instanceof CallNode) {
            String str = nstr.getString();
            g.setColor(nstr.getColor());

            int tabNum = nstr.getDepth();

            // Text starts 13 pixels past the digit column, which is 5 past the divider, plus one
            // indent per depth level. The baseline is the bottom of the row.
            g.drawString(str, maxDigit * charWidth + 13 + tabNum * tabSize * charWidth, (line + 1) * charHeight);
        }
    }

    private void drawLineNumber(Graphics g, int line, int num, int maxDigit) {
        if (num == -1) 
            return;
        
        String lineNum = String.valueOf(num);
        int digit = lineNum.length();
        
        g.setColor(Color.BLACK);
        // Right-aligns the number within maxDigit character widths; for example, "7" with maxDigit
        // 3 is shifted two character widths right.
        g.drawString(lineNum, (maxDigit - digit) * charWidth + 5, (line + 1) * charHeight);
    }
    
    /**
     * Counts leading tab characters, returning the string's length if every character is a tab.
     */
    private int checkTabNum(String str) {
        int i = 0;
        int len = str.length();
        for (; i < len; i++) {
            if (str.charAt(i) != '\t')
                break;
        }
        return i;
    }

    protected void setSelectedStart(int line) {
        this.selectedStart = line;
    }

    private int getSelectedStart() {
        return this.selectedStart;
    }

    protected void setSelectedEnd(int line) {
        this.selectedEnd = line;
    }

    protected int getSelectedEnd() {
        return this.selectedEnd;
    }

    /**
     * Both ends are row indices into strings; pass -1, -1 to clear the selection.
     */
    protected void setSelectedRange(int start, int end) {
        setSelectedStart(start);
        setSelectedEnd(end);
    }

    protected int getCharHeight() {
        return this.charHeight;
    }

    public int getMaxIndex() {
        return this.maxIndex;
    }

    /**
     * Case-sensitive substring search over row text, starting at from (clamped to 0). It scans to
     * the end of the list or back to row 0, depending on direction. The first hit is selected,
     * scrolled into view and its row index returned; -1 is returned when key is null or nothing
     * matches. The key is kept for later repeats.
     */
    public int search(String key, int from, int direction) {
        if (key == null) {
            return -1;
        }
        if (from < 0)
            from = 0;
        
        this.searchText = key;
        
        if (direction == SERCH_DOWN) {
            int end = getStrings().size();
            for (int i = from; i < end; i++) {
                NodeString nst = (NodeString) getStrings().get(i);
                boolean result = false;
                
                if (nst.getString().indexOf(key) != -1)
                    result = true;
                    
                if (result) {
                    // Selects from the matching row to its entry's end row.
                    this.setSelectedRange(i, nst.getEnd());
                    if (!isInViewRange(i))
                        scroll(i);
                    
                    this.repaint();
                    return i;
                }
                
            }                    
        } else {                    // direction == SERCH_RISE
            // An upward scan includes the row at from itself and continues to row 0.
            for (int i = from; i >= 0; i--) {
                NodeString nst = (NodeString) getStrings().get(i);
                boolean result = false;
                if (nst.getString().indexOf(key) != -1)
                    result = true;
                    
                
                if (result) {
                    this.setSelectedRange(i, nst.getEnd());
                    if (!isInViewRange(i))
                        scroll(i);
                    this.repaint();
                    return i;
                }
            }
        }
        return -1;
    }
    
    public int searchDown(String key){
        // Starts one row after the selection's first row, so a repeated search moves past the
        // current hit. With no selection, it starts at row 0.
        return search(key, getSelectedStart() + 1, SERCH_DOWN);
    }
    
    public int searchDown(){
        return search(searchText, getSelectedStart() + 1, SERCH_DOWN);
    }
    
    public int searchUp(String key){
        // Starts one row above the selection's first row. With no selection, from is -2, which is
        // clamped to 0.
        return  search(key, getSelectedStart() - 1, SERCH_RISE);
    }
    
    public int searchUp(){
        return  search(searchText, getSelectedStart() - 1, SERCH_RISE);
    }
    
            
}
