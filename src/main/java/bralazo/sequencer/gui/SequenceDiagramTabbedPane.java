/*
 * Keeps a single shared tab pane of diagram panels, reached through getInstance. Switching tabs
 * moves the shared SequenceMapCanvas to the selected panel's adjuster, or clears the map's model
 * when no tab is left. Every removal path also drops the call trees in CallTreeManager that no
 * remaining panel's model uses. A right-click on a tab opens a menu whose close item removes the
 * currently selected tab. New diagrams get a unique title and are selected when added.
 */
package bralazo.sequencer.gui;

import bralazo.node.CallTree;
import bralazo.node.CallTreeManager;
import bralazo.sequencer.SequenceModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class SequenceDiagramTabbedPane extends JTabbedPane{
	private static SequenceDiagramTabbedPane singleton = new SequenceDiagramTabbedPane();

	private final JPopupMenu popupMenu;
	/**
	 * When true, the next diagram added replaces defaultDiagram, which is then removed.
	 */
	private boolean isDefault = false;
	private SequenceDiagramPanel defaultDiagram;

	private class MyTabbedPaneUI extends BasicTabbedPaneUI {
		/**
		 * An index at or past the tab count is pulled back to the last tab before the base lookup.
		 */
		protected Rectangle getTabBounds(int tabIndex, Rectangle dest) {
			if(tabIndex >= SequenceDiagramTabbedPane.this.getTabCount())
				tabIndex = SequenceDiagramTabbedPane.this.getTabCount()-1;
			return super.getTabBounds(tabIndex, dest);
		}
	}

	public static SequenceDiagramTabbedPane getInstance(){
		return singleton;
	}

	private SequenceDiagramTabbedPane() {
		popupMenu = new JPopupMenu();
		JMenuItem closeMenuItem = new JMenuItem("close");
		popupMenu.add(closeMenuItem);

		closeMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int index = getSelectedIndex();
				remove(index);
				// Fires the change event so that the listener below reruns for whatever tab is
				// selected after the removal.
				fireStateChanged();
			}
		});
		
		addChangeListener( new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				SequenceDiagramsAdjuster oldAdjuster = SequenceMapCanvas.getInstance().getAdjuster();
				SequenceDiagramPanel selected = getSelectedDiagram();
				if(selected != null){
					// The map is re-attached only when the selection has moved to a panel with a
					// different adjuster. The old adjuster first drops its listeners, then the new
					// one sets the map's model, and the map is resized and scrolled to match.
					if(oldAdjuster != selected.getAdjuster()){
						if(oldAdjuster != null)
							oldAdjuster.removeMapCanvas();
						selected.getAdjuster().setMapCanvas(SequenceMapCanvas.getInstance());
						SequenceMapCanvas.getInstance().resize();
						SequenceMapCanvas.getInstance().autoScroll();
					}
				} else {
					if(oldAdjuster != null)
						oldAdjuster.removeMapCanvas();
					SequenceMapCanvas.getInstance().setModel(null);
				}
			}
		});

		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				int index = indexAtLocation(e.getX(),e.getY());
				if(index >= 0 && index < getTabCount()){
					// Middle clicks do nothing, and clicks outside any tab are ignored. A popup
					// trigger or the right button on a tab shows the close menu at the click
					// point.
					if(e.getButton() == MouseEvent.BUTTON2){
						// middle button is ignored
					} else if(e.isPopupTrigger() ) {
						popupMenu.show( e.getComponent(), e.getX(), e.getY() );
					} else if(e.getButton() == MouseEvent.BUTTON3){
						popupMenu.show( e.getComponent(), e.getX(), e.getY() );
					}
				}
			}
		});
	}

	public void addNewDiagram(SequenceDiagramPanel diagram){
		addTab(diagram.getDiagramName(), diagram);
		setSelectedComponent(diagram);
		// The default diagram is removed only after the new one has been added and selected.
		if(isDefault){
			remove(defaultDiagram);
			isDefault = false;
		}
	}


	public void addNewDiagram(SequenceModel model, String name){
		// makeTitle runs before the tab is added, so the new title is checked only against the
		// existing tabs.
		SequenceDiagramPanel diagram = new SequenceDiagramPanel(model, makeTitle(name));
		addTab(diagram.getDiagramName(), diagram);
		setSelectedComponent(diagram);
		if(isDefault){
			remove(defaultDiagram);
			isDefault = false;
		}
	}

	public void insertNewDiagram(SequenceDiagramPanel diagram, int index){
		insertTab(diagram.getDiagramName(), null, diagram, null, index);
		setSelectedComponent(diagram);
	}

	public SequenceDiagramPanel getDiagram(int index){
		if(index >= 0 && index < getTabCount())
			return (SequenceDiagramPanel)getComponent(index);
		else
			return null;
	}

	/**
	 * indexOfTab gives -1 for an unknown title, which getDiagram turns into null.
	 */
	public SequenceDiagramPanel getDiagram(String title){
		return getDiagram(indexOfTab(title));
	}

	public SequenceDiagramPanel getSelectedDiagram(){ return (SequenceDiagramPanel)getSelectedComponent(); }

	private String makeTitle(String name){
		String title = name;
		// Numbered suffixes start at 2: if "Main" and "Main(2)" are both taken, the loop yields
		// "Main(3)".
		int candidate = 2;
		while(isAlreadyUsed(title)){
			title = name+"("+candidate+")";
			candidate++;
		}
		return title;
	}

	private boolean isAlreadyUsed(String name){
		for(int i=getTabCount()-1; i>=0; i--){
			if(name.equals(getTitleAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * Drops every call tree that no open panel's model refers to, walking from the last tree down
	 * so that a removal does not move the trees still to be checked.
	 */
	protected void clearUnreferencedCallTree(){
		for(int i=CallTreeManager.getInstance().getCallTreeNum()-1; i>=0; i--){
			boolean isUsed = false;
			CallTree tree = CallTreeManager.getInstance().getCallTree(i);
			Component[] components = getComponents();
			for(int j=0; j<components.length; j++){
				if(tree == ((SequenceDiagramPanel)components[j]).getModel().getCallTree()){
					isUsed = true;
					break;
				}
			}

			if(!isUsed)
				CallTreeManager.getInstance().removeCallTree(tree);
		}
	}

	/**
	 * Each removal override runs the call-tree cleanup after the base removal, so the removed
	 * panel no longer counts as a reference.
	 */
	public void remove(Component component){
		super.remove(component);
		clearUnreferencedCallTree();
	}

	public void remove(int index){
		super.remove(index);
		clearUnreferencedCallTree();
	}

	public void removeAll(){
		super.removeAll();
		clearUnreferencedCallTree();
	}

	public void removeTabAt(int tabIndex){
		super.removeTabAt(tabIndex);
		clearUnreferencedCallTree();
	}
}
