package com.dorvodor.reactor.processMediation;

/**
 * An operand of a process: a value the process works on. A short value is
 * kept in the index value, which is indexed and bounded; a long one in the
 * large value.
 */
public class Operand extends AbstractProcessAssociatedObject {

    /** The longest index value, the length of its database column. */
    public static final int MAX_INDEX_VALUE_LENGTH = 255;

    /** Whether the operand is visible to the entire subtree of its process */
    protected boolean scope;
    protected String indexValue;
    protected String largeValue;

    public boolean getScope() {
        return scope;
    }

    public void setScope(boolean scope) {
        this.scope = scope;
    }

    public String getIndexValue() {
        return indexValue;
    }

    /**
     * @exception OperandLengthException if the value is longer than
     *                MAX_INDEX_VALUE_LENGTH
     */
    public void setIndexValue(String indexValue) throws OperandLengthException {
        // Null is allowed; exactly 255 characters are accepted.
        if (indexValue != null && indexValue.length() > MAX_INDEX_VALUE_LENGTH) {
            throw new OperandLengthException("An operand's index value may hold at most "
                    + MAX_INDEX_VALUE_LENGTH + " characters, not " + indexValue.length());
        }
        this.indexValue = indexValue;
    }

    public String getLargeValue() {
        return largeValue;
    }

    public void setLargeValue(String largeValue) {
        this.largeValue = largeValue;
    }

    /** Gets the value: the index value if set, otherwise the large value. */
    public String getText() {
        // The index value wins when both are set.
        return indexValue != null ? indexValue : largeValue;
    }

    /** Sets the value: short text as the index value, long text as the large value. */
    public void setText(String text) {
        // Never throws: e.g. 255 characters go to the index value, 256 to the large value.
        boolean isShort = text == null || text.length() <= MAX_INDEX_VALUE_LENGTH;
        // Only one of the two is set and the other is cleared; null clears both.
        indexValue = isShort ? text : null;
        largeValue = isShort ? null : text;
    }

    public void addToProcessMediationObjectSet(ProcessMediationObjectSet pmoSet) {
        pmoSet.addOperand(this);
    }

    public ProcessMediationObject copy() {
        Operand copy = new Operand();
        copy.scope = scope;
        copy.indexValue = indexValue;
        copy.largeValue = largeValue;
        // Operand fields first, then the shared ones through copyTo.
        return copyTo(copy);
    }

    public boolean sameAs(Object o) {
        if (!super.sameAs(o))
            return false;
        // The cast holds because super.sameAs has already checked for the exact class.
        Operand other = (Operand) o;
        return scope == other.scope && same(indexValue, other.indexValue)
                && same(largeValue, other.largeValue);
    }
}
