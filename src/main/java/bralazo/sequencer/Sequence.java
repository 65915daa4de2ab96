/*
 * One arrow of a sequence diagram. It joins a CallNode to the SequenceObject it starts at and the
 * one it ends at, and carries a type code from the constants below and its own index. The start
 * and end levels are copied from the objects when the arrow is built, so later level changes in
 * those objects don't reach it. setPareSequence links one other Sequence, and setBranch sets a
 * flag; neither is read by the shown code.
 */
package bralazo.sequencer;

import bralazo.node.CallNode;

public class Sequence implements ISequenceElement {
	/**
	 * Values for the type passed as direction. The constructor stores any int without checking it
	 * against these.
	 */
	public static final int CALL = 0;
	public static final int RETURN = 1;
	public static final int NULL = 2;

	public static final int BLOCK = 3;
	public static final int RETURN_BLOCK = 4;

	public static final int RETURN_EXCEPTION = 5;
	public static final int RETURN_BLOCK_EXCEPTION = 6;

	private SequenceObject start;
	private SequenceObject end;
	private Sequence pare = null;
	private CallNode node; //各メソッド呼び出しの情報を持っている
	private int type;
	private int startLevel;
	private int endLevel;
	private int index;
	private boolean isBranch = false;
	
	public Sequence(CallNode node, SequenceObject start, SequenceObject end, int direction, int index) {
		this.start = start;
		this.end = end;
		this.node = node;
		type = direction;
		// A null start or end leaves its level at 0, and getStartIndex or getEndIndex then also
		// returns 0. That result can't be told apart from a real 0.
		if (start != null) {
			startLevel = start.getLevel();
		}
		if (end != null) {
			endLevel = end.getLevel();
		}
		this.index = index;
	}

	public SequenceObject getStart() {
		return start;
	}

	public SequenceObject getEnd() {
		return end;
	}

	public int getIndex() {
		return index;
	}

	public void setPareSequence(Sequence pare) {
		this.pare = pare;
	}

	public Sequence getPareSequence() {
		return pare;
	}

	public int getStartIndex() {
		if (getStart() == null) {
			return 0;
		}
		return getStart().getIndex();
	}

	public int getEndIndex() {
		if (getEnd() == null) {
			return 0;
		}
		return getEnd().getIndex();
	}

	public CallNode getNode() {
		return node;
	}

	public int getType() {
		return type;
	}

	public int getStartLevel() {
		return startLevel;
	}

	public int getEndLevel() {
		return endLevel;
	}

	/**
	 * @param b 使われない
	 */
	public void setRecursive(boolean b) {
	}

	public void setBranch(boolean b) {
		isBranch = b;
	}

	public boolean isBranch() {
		return isBranch;
	}
}
