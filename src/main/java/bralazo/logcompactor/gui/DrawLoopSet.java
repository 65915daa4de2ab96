/*
 * Records the span of rows, from start to end, and the nesting depth at which a loop node is
 * drawn. Only end can change after construction. Instances sort by start row, with ties broken by
 * end row.
 */
package bralazo.logcompactor.gui;

import bralazo.node.LoopNode;

public class DrawLoopSet implements Comparable {
    LoopNode node;
    int start, end, depth;

    public DrawLoopSet(LoopNode node, int start, int end, int depth) {
        this.node = node;
        this.start = start;
        this.end = end;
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

    public void setEnd(int end) {
        this.end = end;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Subtracts row indices, so the sign gives the order: start 3 against start 5 gives -2. Equal
     * starts fall through to comparing end. Any other argument type throws ClassCastException.
     */
    public int compareTo(Object o) {
        if (o instanceof DrawLoopSet) {
            int res = start - ((DrawLoopSet) o).start;
            if (res != 0)
                return res;
            return end - ((DrawLoopSet) o).end;
        } else {
            throw new ClassCastException();
        }
    }
}
