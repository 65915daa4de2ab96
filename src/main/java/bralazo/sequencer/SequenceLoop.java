/*
 * Records a loop region from start to end in sequence positions, with its LoopNode, the calling
 * SequenceObject and a depth. Loops sort by earlier start first, then by earlier end.
 */
package bralazo.sequencer;

import bralazo.node.LoopNode;

public class SequenceLoop implements Comparable, ISequenceElement {
	LoopNode node;
	SequenceObject callParent;
	int start;
	int end;
	int depth;
	public SequenceLoop(LoopNode node, int start, int end, SequenceObject callParent, int depth) {
		this.node = node;
		this.start = start;
		this.end = end;
		this.callParent = callParent;
		this.depth = depth;
	}
	public LoopNode getNode() {
		return node;
	}
	public int getStart() {
		return start;
	}
	public int getEnd() {
		return end;
	}
	public int getDepth() {
		return depth;
	}
	public SequenceObject getParentObject() {
		return callParent;
	}
	/**
	 * Example: (2,5) against (2,7) gives first = 0, then 5 - 7 = -2, so (2,5) sorts first. Any
	 * other type of argument throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o instanceof SequenceLoop) {
			int first = start - ((SequenceLoop) o).getStart();// スタートの早い順。
			if (first != 0) {
				return first;
			}
			return end - ((SequenceLoop) o).getEnd(); // 終わりの早い順。
		} else {
			throw new ClassCastException();
		}
	}
}
