/*
 * Builds the lower information area of the main window as three tabs: a prompt printer that
 * scrolls only vertically, a scrolling log chooser and a plain panel. The single instance is
 * created when the class loads and is handed out by getInstance. Callers reach the prompt printer
 * and the log chooser through getters, and use the stored tab indices to select those tabs.
 */
package bralazo.sequencer.gui;

import bralazo.library.PromptPrinter;
import bralazo.library.PromptPrinterCanvas;
import bralazo.profiler.gui.LogChooser;
import bralazo.profiler.gui.LogChooserModel;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

public class InformationTabbedPane extends JTabbedPane{
    private static InformationTabbedPane singleton = new InformationTabbedPane();
    private final LogChooser logChooser = new LogChooser(new LogChooserModel());
    private final JPanel informationCanvas = new JPanel();
    private final PromptPrinterCanvas prompt = new PromptPrinterCanvas();

    private final int logChooserIndex;
    private final int promptPrinterIndex;

    private InformationTabbedPane() {
        JScrollPane scrollPane = new JScrollPane(prompt);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // An arrow click or wheel notch moves the prompt 30 pixels, and horizontal scrolling is
        // switched off.
        scrollPane.getVerticalScrollBar().setUnitIncrement(30);
        this.addTab("Prompt", scrollPane);
        // Read right after addTab, so it holds the position this tab took: 0 for Prompt here, then
        // 1 for Log list below.
        this.promptPrinterIndex = this.getTabCount()-1;
        
        JScrollPane scrollPane1 = new JScrollPane(logChooser);
        this.addTab("Log list", scrollPane1);
        this.logChooserIndex = this.getTabCount()-1;
        
        this.addTab("Informations", informationCanvas);
    }

    public static InformationTabbedPane getInstance() {
        return singleton;
    }

    public LogChooser getLogChooser() {
        return this.logChooser;
    }

    public int getLogChooserIndex() {
        return this.logChooserIndex;
    }

    public PromptPrinter getPromptPrinter() {
        return this.prompt;
    }

    public int getPromptPriterIndex() {
        return this.promptPrinterIndex;
    }
}
