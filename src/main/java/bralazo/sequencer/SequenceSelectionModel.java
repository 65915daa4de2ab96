/*
 * Keeps what the sequence chart has selected: sequence indices, object indices, blocks, calls and
 * loops. Every change fires selectionChanged to the registered listeners. Setters add to a set, so
 * selections build up until cleared, while selectElement replaces the whole selection with one
 * element.
 */
package bralazo.sequencer;

import bralazo.library.SelectionChangeListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * SequenceChart上における選択状態を表すモデル。
 */
public class SequenceSelectionModel {

	/**
	 * A TreeSet returns indices in ascending order.
	 */
	private Set selectedSequenceIndex = new TreeSet();

	private Set selectedObjectIndex = new TreeSet();

	/**
	 * Blocks, calls and loops are held in hash sets, so duplicates are judged by those classes'
	 * equals and hashCode.
	 */
	private Set selectedBlock = new HashSet();

	private Set selectedCalled = new HashSet();

	private Set selectedLoops = new HashSet();

	private List selectionListeners = new LinkedList();

	/**
	 * Getters return the live sets, so changing them directly skips the listeners.
	 */
	public Set getSelectedSequenceIndex() {
		return selectedSequenceIndex;
	}

	public void setSelectedSequence(int index) {
		selectedSequenceIndex.add(new Integer(index));
		fireSelectionChanged();
	}

	public void clearSelectedSequence() {
		selectedSequenceIndex.clear();
		fireSelectionChanged();
	}

	public Set getSelectedObjectIndex() {
		return selectedObjectIndex;
	}

	public void setSelectedObject(int index) {
		selectedObjectIndex.add(new Integer(index));
		fireSelectionChanged();
	}

	public void clearSelectedObject() {
		selectedObjectIndex.clear();
		fireSelectionChanged();
	}

	public Set getSelectedLoops() {
		return selectedLoops;
	}

	public void setSelectedLoop(SequenceLoop loop) {
		selectedLoops.add(loop);
		fireSelectionChanged();
	}

	public void clearSelectedLoop() {
		selectedLoops.clear();
		fireSelectionChanged();
	}

	public Set getSeletectedBlock() {
		return selectedBlock;
	}

	public void setSelectedBlock(SequenceBlock block) {
		selectedBlock.add(block);
		fireSelectionChanged();
	}

	public void clearSelectedBlock() {
		selectedBlock.clear();
		fireSelectionChanged();
	}

	public Set getSelectedCalled() {
		return selectedCalled;
	}

	public void setSelectedCalled(Called called) {
		selectedCalled.add(called);
		fireSelectionChanged();
	}

	public void clearSelectedCalled() {
		selectedCalled.clear();
		fireSelectionChanged();
	}

	/**
	 * All five sets are cleared before a single notification.
	 */
	public void clearAllSelection() {
		selectedSequenceIndex.clear();
		selectedObjectIndex.clear();
		selectedBlock.clear();
		selectedLoops.clear();
		selectedCalled.clear();
		fireSelectionChanged();
	}

	public void selectElement(ISequenceElement element) {
		// Each branch clears and then sets, so listeners are told twice: once with nothing
		// selected and once with the new element.
		if (element instanceof Called) {
			// 線を選択しているので、伴うオブジェクト及び、コールはすべて選択
			// されるべきではない。
			clearAllSelection();
			setSelectedCalled((Called) element);
		} else if (element instanceof SequenceObject) {
			// オブジェクトの選択では選択状態を変更しない。
		} else if (element instanceof Sequence) {
			clearAllSelection();
			setSelectedSequence(((Sequence) element).getIndex());
		} else if (element instanceof SequenceBlock) {
			clearAllSelection();
			setSelectedBlock((SequenceBlock) element);
		} else if (element instanceof SequenceLoop) {
			clearAllSelection();
			setSelectedLoop((SequenceLoop) element);
		}
	}

	public void addSelectionListener(SelectionChangeListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionChangeListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Listeners run in the order they were added; adding or removing one during this loop makes
	 * the LinkedList iterator throw.
	 */
	public void fireSelectionChanged() {
		for (Iterator i = selectionListeners.iterator(); i.hasNext();) {
			SelectionChangeListener listener = (SelectionChangeListener) i
					.next();
			listener.selectionChanged();
		}
	}
}
