/*
 * Builds and runs the application's main window: diagram tabs above information tabs on the left,
 * and a scrollable sequence map on the right, each sized as a fraction of the screen. The menu bar
 * drives the work. It loads a trace file into a call tree and a new diagram tab, compacts the
 * selected diagram's call tree on a background thread behind a modal progress dialog, splits it
 * into one diagram per block and sorts its objects. It also opens the search, filter, profile and
 * auxiliary windows. Most actions work on whichever diagram tab is selected and do nothing when
 * none is.
 */
package bralazo.sequencer.gui;

import bralazo.library.MyFileFilter;
import bralazo.library.ProgressDialog;
import bralazo.library.ProgressListener;
import bralazo.logcompactor.CompactorThread;
import bralazo.logcompactor.LoopCompactorThread;
import bralazo.logcompactor.RecursiveCallCompactorThread;
import bralazo.logcompactor.foldrule.MethodMissingLoopRule;
import bralazo.logcompactor.foldrule.ObjectDifferenceLoopRule;
import bralazo.logcompactor.foldrule.SimpleLoopRule;
import bralazo.logcompactor.gui.LogTextAreaFrame;
import bralazo.logcompactor.gui.WorkingSetFrame;
import bralazo.logseparator.Separator;
import bralazo.node.BlockNode;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.NodeList;
import bralazo.node.comparator.NodeTreeComparator;
import bralazo.profiler.gui.ProfileDialog;
import bralazo.sequencefilter.gui.FilterDialog;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.SequenceObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class MainFrame extends JFrame{
    /**
     * Shared by all four compaction actions: each run adds it as a progress listener and shows it
     * modally until the run reports completion.
     */
    private final ProgressDialog progressDialog;
    private final SearchDialog searchDialog = new SearchDialog();
    private final WorkingSetFrame wf = new WorkingSetFrame("Prot Window");
    private final LogTextAreaFrame logWindow = new LogTextAreaFrame();

    private final InformationTabbedPane informationTab = InformationTabbedPane.getInstance();
    private final SequenceDiagramTabbedPane diagramTab = SequenceDiagramTabbedPane.getInstance();
    private final SequenceMapCanvas mapCanvas = SequenceMapCanvas.getInstance();

    /**
     * Fraction of the trimmed screen width given to the diagram and information tabs; the map gets
     * the rest.
     */
    private double diagramWidthRate = 0.9;
    /**
     * Fraction of the trimmed screen height given to the diagram tabs; the information tabs get
     * the rest.
     */
    private double diagramHeigthRate = 0.85;
    
    private static final MainFrame singleton = new MainFrame();
    
    private MainFrame() {
        super("Bralazo");

        progressDialog = new ProgressDialog(this);
        
        JSplitPane leftSplitPane = new JSplitPane();
        // In a vertical split the "left" component is drawn on top, so the diagrams sit above the
        // information tabs.
        leftSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        leftSplitPane.setDividerSize(2);
        leftSplitPane.setLeftComponent(diagramTab);
        leftSplitPane.setRightComponent(informationTab);
        JScrollPane mapCanvasScrollPane = new JScrollPane(mapCanvas);
        
        this.mapCanvas.setScrollPane(mapCanvasScrollPane);
        
        
        JSplitPane mainSplitPane = new JSplitPane();
        mainSplitPane.setDividerSize(2);
        mainSplitPane.setLeftComponent(leftSplitPane);
        mainSplitPane.setRightComponent(mapCanvasScrollPane);
        

        Dimension screenSize = this.getToolkit().getScreenSize();
        // 15 pixels of width and 90 of height are taken off the screen before it is divided; a
        // 1920x1080 screen, for example, leaves 1905x990.
        screenSize.setSize(screenSize.getWidth()-15, screenSize.getHeight()-90);
        // With 1905x990 the diagram tabs prefer 1714x841, the information tabs 1714x148 and the
        // map 190x990, each value cut down by the int cast.
        this.diagramTab.setPreferredSize(new Dimension((int)(screenSize.getWidth()*diagramWidthRate), (int)(screenSize.getHeight()*diagramHeigthRate)));
        this.informationTab.setPreferredSize(new Dimension((int)(screenSize.getWidth()*diagramWidthRate), (int)(screenSize.getHeight()*(1-diagramHeigthRate))));
        this.mapCanvas.setPreferredSize(new Dimension((int)(screenSize.getWidth()*(1-diagramWidthRate)), (int)(screenSize.getHeight())));
        // The dividers are placed from the preferred sizes set just above, so these calls must
        // come after those sizes are set.
        leftSplitPane.resetToPreferredSizes();
        mainSplitPane.resetToPreferredSizes();
        
        Container cp = this.getContentPane();
        cp.add(mainSplitPane);

        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        JMenuItem loadMenuItem = new JMenuItem("Load");
        JMenuItem exitMenuItem = new JMenuItem("Exit");
        fileMenu.add(loadMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        JMenu sortMenu = new JMenu("Sort");
        editMenu.add(sortMenu);
        JMenuItem i = new JMenuItem("appearance index");
        // The three sort items get listeners that differ only in the key passed to sortListener.
        i.addActionListener(sortListener(SequenceObject.APPEARANCE));
        sortMenu.add(i);
        i = new JMenuItem("class name");
        i.addActionListener(sortListener(SequenceObject.CLASS_NAME));
        sortMenu.add(i);
        i = new JMenuItem("object id");
        i.addActionListener(sortListener(SequenceObject.ID));
        sortMenu.add(i);
        
        menuBar.add(editMenu);

        JMenu conpactionMenu = new JMenu("Compression");
        JMenuItem foldMenuItem = new JMenuItem("Simple loop");
        conpactionMenu.add(foldMenuItem);
        conpactionMenu.addSeparator();
        JMenuItem anotherObjectMenuItem = new JMenuItem("Object difference loop");
        conpactionMenu.add(anotherObjectMenuItem);
        conpactionMenu.addSeparator();
        JMenuItem includeLoopMenuItem = new JMenuItem("Method missing loop");
        conpactionMenu.add(includeLoopMenuItem);
        conpactionMenu.addSeparator();
        JMenuItem recursiveMenuItem = new JMenuItem("Recursive call");
        conpactionMenu.add(recursiveMenuItem);
        editMenu.add(conpactionMenu);

        JMenuItem searchMenuItem = new JMenuItem("Search");
        editMenu.add(searchMenuItem);

        JMenuItem separateMenuItem = new JMenuItem("Separate");
        editMenu.add(separateMenuItem);

        JMenuItem filterMenuItem = new JMenuItem("Filter");
        editMenu.add(filterMenuItem);
        
        JMenu profileMenu = new JMenu("Profile");
        JMenuItem profileAsMenuItem = new JMenuItem("Profile as ...");
        profileMenu.add(profileAsMenuItem);
        
        menuBar.add(profileMenu);

        JMenu windowMenu = new JMenu("Window");
        JMenuItem printWorkingSetItem = new JMenuItem("Method prot");
        windowMenu.add(printWorkingSetItem);
        JMenuItem logWindowItem = new JMenuItem("Trace Log");
        windowMenu.add(logWindowItem);
        menuBar.add(windowMenu);
        
        JMenu debugMenu = new JMenu("Debug");
        JMenuItem newFunctionTestItem = new JMenuItem("New function test");
        debugMenu.add(newFunctionTestItem);
        menuBar.add(debugMenu);

        this.setJMenuBar(menuBar);

        // 読み込みアクション
        loadMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JFileChooser fileChooser = new JFileChooser(".");
                        // The chooser opens in the working directory, with a filter built from the
                        // txt and log extensions.
                        fileChooser.setFileFilter(new MyFileFilter(new String[]{"txt", "log"}));
                        int ret = fileChooser.showOpenDialog(MainFrame.this);
                        // Cancelling or closing the chooser leaves every diagram and tree as it
                        // was.
                        if(ret != JFileChooser.APPROVE_OPTION) {
                            return;
                        }
                        // The file path is rebuilt from the chooser's current directory and the
                        // selected file's name.
                        File file = new File(fileChooser.getCurrentDirectory(), fileChooser.getSelectedFile().getName());

                        // When a call tree already exists, the manager's id map is cleared before
                        // the next tree is built; the first load skips this step.
                        if(CallTreeManager.getInstance().getCallTreeNum() > 0) {
                            CallTreeManager.getInstance().clearIdMap();
                        }

                        CallTree callTree = CallTreeManager.getInstance().makeCallTree(file);
                        // A null tree means the file could not be read as a call tree: an error
                        // dialog is shown and no tab is added.
                        if(callTree==null) {
                            JOptionPane.showMessageDialog(MainFrame.this, "File format error.", "Error.", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        SequenceModel model = new SequenceModel(callTree);
                        // The tab is titled with the bare file name, so two files with the same
                        // name get tabs with the same title.
                        diagramTab.addNewDiagram(model, file.getName());
                    }
                }
        );
        // 終了アクション
        exitMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Ends the JVM at once, with no confirmation.
                        System.exit(0);
                    }
                }
        );

        foldMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Each compaction item returns without doing anything when no diagram tab
                        // is selected.
                        if(diagramTab.getSelectedDiagram() == null) {
                            return;
                        }
                        SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                        // This is a static flag on NodeTreeComparator, so it affects comparisons
                        // everywhere in the program, not only this run; each compaction item sets
                        // it to true before starting.
                        NodeTreeComparator.compareNotEndedNode = true;
                        // The loop compactors receive the model's target node and target node list
                        // along with the whole call tree.
                        CompactorThread thread = new LoopCompactorThread(new SimpleLoopRule(5), model.getCallTree(),
                                model.getTargetNode(), model.getTargetNodeList());
                        thread.addProgressListener(progressDialog);
                        // This second listener closes the dialog when the reported progress
                        // reaches its maximum, as in progress(100, 100); any other report leaves
                        // the dialog open.
                        thread.addProgressListener(new ProgressListener() {
                            public void progress(int current, int max) {
                                if(current==max) {
                                    progressDialog.setVisible(false);
                                }
                            }
                        });
                        // The thread starts before setVisible(true), because that call blocks
                        // while a modal dialog is open. A thread that finishes first still closes
                        // the dialog: the dialog hides itself on the event thread, once shown.
                        thread.start();
                        progressDialog.setVisible(true);
                    }
                }
        );

        // Follows the same sequence as the simple loop item, with ObjectDifferenceLoopRule as the
        // rule.
        anotherObjectMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if(diagramTab.getSelectedDiagram() == null) {
                            return;
                        }
                        SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                        NodeTreeComparator.compareNotEndedNode = true;
                        CompactorThread thread = new LoopCompactorThread(new ObjectDifferenceLoopRule(5), model.getCallTree(),
                                model.getTargetNode(), model.getTargetNodeList());
                        thread.addProgressListener(progressDialog);
                        thread.addProgressListener(new ProgressListener() {
                            public void progress(int current, int max) {
                                if(current==max) {
                                    progressDialog.setVisible(false);
                                }
                            }
                        });
                        thread.start();
                        progressDialog.setVisible(true);
                    }
                }
        );

        // Follows the same sequence as the simple loop item, with MethodMissingLoopRule as the
        // rule.
        includeLoopMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if(diagramTab.getSelectedDiagram() == null) {
                            return;
                        }
                        SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                        NodeTreeComparator.compareNotEndedNode = true;
                        CompactorThread thread = new LoopCompactorThread(new MethodMissingLoopRule(5), model.getCallTree(),
                                model.getTargetNode(), model.getTargetNodeList());
                        thread.addProgressListener(progressDialog);
                        thread.addProgressListener(new ProgressListener() {
                            public void progress(int current, int max) {
                                if(current==max) {
                                    progressDialog.setVisible(false);
                                }
                            }
                        });
                        thread.start();
                        progressDialog.setVisible(true);
                    }
                }
        );

        recursiveMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if(diagramTab.getSelectedDiagram() == null) {
                            return;
                        }
                        SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                        NodeTreeComparator.compareNotEndedNode = true;
                        // Unlike the loop compactors, this compactor gets only the call tree,
                        // without the model's target node or target node list.
                        CompactorThread thread = new RecursiveCallCompactorThread(model.getCallTree());
                        thread.addProgressListener(progressDialog);
                        thread.addProgressListener(new ProgressListener() {
                            public void progress(int current, int max) {
                                if(current==max) {
                                    progressDialog.setVisible(false);
                                }
                            }
                        });
                        thread.start();
                        progressDialog.setVisible(true);
                    }
                }
        );

        printWorkingSetItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {                        
                        // prot is called on every choice, before pack sizes the frame and it is
                        // shown.
                        wf.prot();
                        wf.pack();
                        wf.setVisible(true);
                        wf.repaint();
                    }
                }
        );
        
        logWindowItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The log frame is built once, together with MainFrame, and is only shown
                        // here.
                        logWindow.setVisible(true);
                    }
                }
        );

        profileAsMenuItem.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        ProfileDialog.getInstance().setVisible(true);
                    }
                }
        );
        searchMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        searchDialog.setVisible(true);
                    }
                }
        );
        separateMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if(diagramTab.getSelectedDiagram() == null) {
                            return;
                        }
                        SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                        CallTree callTree = model.getCallTree();
                        Separator separator = new Separator();
                        List list = separator.separateCallTree(callTree);
                        // A null result ends the action with no new tabs and no change event
                        // fired.
                        if(list==null) {
                            return;
                        }

                        ListIterator it = list.listIterator();
                        while(it.hasNext()) {
                            BlockNode block = (BlockNode)it.next();
                            // Each block is marked before its behind children become the node list
                            // of a new model and tab.
                            block.setBehind(true);

                            SequenceModel newModel = new SequenceModel(block.getBehindChildren());
                            String blockName = block.getBlockName();
                            // A block with a null or empty name takes the method name of the first
                            // child for which getCallNode(0) succeeds. Children that throw
                            // IndexOutOfBoundsException are skipped, and if none succeeds the name
                            // stays null or empty.
                            if(blockName==null || blockName.equals("")) {
                                // 名前がないブロックは最初の呼び出しのメソッド名を使う
                                NodeIterator nit = block.getBehindChildren().nodeIterator();
                                while(nit.hasNext()) {
                                    Node node = nit.nextNode();
                                    CallNode call = null;
                                    try{
                                        call = node.getCallNode(0);
                                        blockName = call.getMethodName();
                                        break;
                                    } catch(IndexOutOfBoundsException exp) {
                                    }
                                }
                            }
                            
                            // Adds one tab per block, in the order the separator returned the
                            // blocks.
                            diagramTab.addNewDiagram(newModel, blockName);
                        }
                        
                        // Fired once, after every block has been marked and given its tab.
                        callTree.fireDataChange();
                    }
                }
        );
        
        filterMenuItem.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FilterDialog.getInstance().setVisible(true);
            }
        });

        newFunctionTestItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Writes Graphviz DOT text to graphviz.txt in the working directory.
                        // The file is created even when no diagram is selected, and is closed
                        // on every path.
                        try(BufferedWriter bw = new BufferedWriter(new FileWriter("graphviz.txt"))){
                            SequenceDiagramPanel panel = 
                                    SequenceDiagramTabbedPane.getInstance().getSelectedDiagram();
                            if(panel!=null) {
                                CallTree tree = panel.getModel().getCallTree();
                                NodeList list = panel.getModel().getTargetNodeList();
                                Node target = panel.getModel().getTargetNode();
                                // A set, so an edge reached more than once is written only once; a
                                // HashSet has no defined order, so the edge lines can come out in
                                // any order.
                                Collection c = new HashSet();
                                bw.write("digraph G {");
                                bw.newLine();
                                bw.append("graph [ rankdir = \"LR\"];");
                                bw.newLine();
                                // The walk starts at the target node's children when there is a
                                // target node, else at the target node list, else at the tree's
                                // top node list.
                                if(target != null) {
                                    graphvizTest(target.getChildren(), c);
                                } else if(list != null) {
                                    graphvizTest(list, c);
                                } else {
                                    graphvizTest(tree.getTopNodeList(), c);
                                }
                                // The collected edges are written after the graph header and
                                // before the closing brace.
                                for(Iterator it = c.iterator(); it.hasNext(); ){
                                    bw.write(it.next().toString());
                                    bw.newLine();
                                }
                                bw.write("}");
                                bw.flush();
                                bw.close();
                            }
                        } catch(IOException exp) {
                            exp.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Listener of a sort item: sorts the selected diagram's objects by the key, one of
     * SequenceObject's APPEARANCE, CLASS_NAME and ID.
     */
    private ActionListener sortListener(final int key) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no diagram tab is selected.
                if(diagramTab.getSelectedDiagram() == null) {
                    return;
                }
                SequenceModel model = diagramTab.getSelectedDiagram().getModel();
                // The comparators are inner classes of SequenceObject.
                SequenceObject object = model.getObject(0);
                if(key == SequenceObject.CLASS_NAME) {
                    model.sortObject(object.new ClassNameComparator());
                } else if(key == SequenceObject.ID) {
                    model.sortObject(object.new FirstIdComparator());
                } else {
                    model.sortObject(object.new AppearanceIndexComparator());
                }
            }
        };
    }

    /**
     * Walks the list depth first and adds a DOT edge string to c for each CallNode that has a call
     * parent. For example, parent a.B with id 3 and child c.D with id 7 give "a.B3" -> "c.D7".
     * Other nodes add no edge, but their children are still walked.
     */
    public void graphvizTest(NodeList list, Collection c) {
        NodeIterator it = list.nodeIterator();
        while(it.hasNext()) {
            Node node = it.nextNode();
            if(node instanceof CallNode && ((CallNode)node).getCallParent()!=null) {
                CallNode child = (CallNode)node;
                CallNode parent = child.getCallParent();
                StringBuffer buf = new StringBuffer();
                buf.append("\"" + parent.getFullClassName() + parent.getId().toString() + "\"");
                buf.append(" -> ");
                buf.append("\"" + child.getFullClassName() + child.getId().toString() + "\"");
                c.add(buf.toString().intern());
                graphvizTest(node.getChildren(), c);
                
            } else {
                graphvizTest(node.getChildren(), c);
            }
        }
    }

    public static MainFrame getInstance() {
        return singleton;
    }

    /**
     * Starts the program: shows the main window, and closing it ends the program.
     */
    public static void main(String[] args) {
        MainFrame frame = getInstance();
        // Set here and not in the constructor, so only this entry point makes closing the window
        // end the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // pack sizes the frame from the preferred sizes set in the constructor.
        frame.pack();
        frame.setVisible(true);
    }
}
