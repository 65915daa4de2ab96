package bralazo.sequencer;

/**
 * One activation bar of an object, from the row of its call to the row of its return, drawn at
 * the object's nesting level.
 */
public class Called implements ISequenceElement {
	private SequenceObject object;
	private Sequence callSequence;
	private int start;
	private int end;
	private int level;

	/**
	 * Values are stored as passed, with no range check on the rows or the level.
	 */
	public Called(SequenceObject object, Sequence callSequence, Sequence returnSequence, int start,
			int end, int level) {
		this.object = object;
		this.callSequence = callSequence;
		this.start = start;
		this.end = end;
		this.level = level;
	}

	public SequenceObject getObject() {
		return object;
	}

	/**
	 * The call's sequence is the row that opens this bar.
	 */
	public Sequence getCallSequence() {
		return callSequence;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getLevel() {
		return level;
	}
}
