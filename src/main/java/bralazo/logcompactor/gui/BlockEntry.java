package bralazo.logcompactor.gui;

/**
 * Frame of one block in the trace-log text: its first and last rows and its indent.
 */
class BlockEntry {
    private int start;
    private int end;
    private int indent;

    BlockEntry(int start, int end, int indent) {
        this.start = start;
        this.end = end;
        this.indent = indent;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Only the end changes after construction; start and indent stay as given.
     */
    public void setEnd(int end) {
        this.end = end;
    }

    public int getIndent() {
        return indent;
    }
}
