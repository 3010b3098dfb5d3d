package com.dorvodor.reactor;

/**
 * A class to iterate over the labels in a label path. It is an alternative
 * to a java.util.Iterator and is suitable for simple iteration only.
 */
public class LabelPathIterator {

    protected String[] labels;
    protected int next;

    /**
     * The labels are captured once; later changes to the path are not seen.
     */
    public LabelPathIterator(LabelPath path) {
        this.labels = path.getLabelArray();
        this.next = 0;
    }

    public boolean hasNext() {
        return this.next < this.labels.length;
    }

    public String next() {
        // Throws ArrayIndexOutOfBoundsException past the end; check hasNext first.
        return this.labels[this.next++];
    }

    /** Returns the number of labels remaining in the iteration. */
    public int remaining() {
        return this.labels.length - this.next;
    }

    /**
     * Returns the label at the current position in the iteration
     * (which is the same as obtained by the next call to next()
     * if hasNext() returns true) without advancing the current position.
     */
    public String peek() {
        // Fails in the same way as next() once the labels are exhausted.
        return this.labels[this.next];
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("LabelPathIterator[");
        for (int i= 0; i < this.labels.length; i++) {
            if (i != 0) {
                buf.append(",");
            }
            // An asterisk marks the label that next() will return.
            if (i == this.next) {
                buf.append("*");
            }
            buf.append(this.labels[i]);
        }
        buf.append("]");
        return buf.toString();
    }
    
}
