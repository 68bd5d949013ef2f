package app.workflow;

import expr.EnumConstant;

import java.util.Objects;

/**
 * Call frame identified by id, frame name, owner name and result. Depth and caller do not affect
 * equality.
 */
public class CallFrame extends StampedBase implements
    Named {

    /**
     * A boxed id, so it may be null; equals and hashCode compare it through Objects and accept
     * null.
     */
    private final Long id;
    private final String frameName;
    private final int depth;
    private final EnumConstant caller;
    private final String ownerName;
    private session2.Session result;

    /**
     * Creates a call frame.
     *
     * @param id the id of the call frame
     * @param frameName the name of the call frame
     * @param ownerName the name of the owner
     * @param depth the depth of the call frame
     * @param caller the enum constant calling the frame
     */
    public CallFrame(Long id, String frameName, String ownerName,
                     int depth, EnumConstant caller) {
        this.id = id;
        this.frameName = frameName;
        this.ownerName = ownerName;
        this.depth = depth;
        this.caller = caller;
    }

    /**
     * Checks if this CallFrame is equal to another CallFrame.
     * Two CallFrame objects are considered equal if their id, frameName,
     * ownerName, and result are equal.
     *
     * @param obj The object to compare with this CallFrame.
     * @return true if the two CallFrame objects are equal; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallFrame)) {
            return false;
        }
        CallFrame other = (CallFrame) obj;
        // The result is mutable and part of equality, so setResult changes equals and hashCode. Do
        // not call it on a frame held as a key in a hash-based collection.
        return Objects.equals(this.id, other.id) &&
               Objects.equals(this.frameName, other.frameName) &&
               Objects.equals(this.ownerName, other.ownerName) &&
               Objects.equals(this.result, other.result);
    }

    /** @return the caller */
    public EnumConstant getCaller() {
        return caller;
    }

    /** @return the result */
    public session2.Session getResult() {
        return result;
    }

    /** @return the id */
    public Long getId() {
        return id;
    }

    /** @return the depth */
    public int getDepth() {
        return depth;
    }

    /**
     * Returns the name of the caller.
     *
     * @return the name of the caller
     */
    @Override
    public String name() {
        // The name comes from the caller constant, not from frameName. A null caller makes this
        // call, and toString, throw NullPointerException.
        return caller.name();
    }

    /** @return the frame name */
    public String getFrameName() {
        return frameName;
    }

    /** @return the owner name */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return a hash code value for the object
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal frames hash alike.
        return Objects.hash(id, frameName, ownerName, result);
    }

    /** @param result the result to set */
    public void setResult(session2.Session result) {
        // Changes the hash code of this frame; see equals.
        this.result = result;
    }

    /**
     * Returns the caller's name followed by the caller's detail in parentheses.
     *
     * @return a string describing this call frame
     */
    @Override
    public String toString() {
        // For example, a caller named A whose value is 3 gives "A(3)".
        return "" + name() + "(" + caller.getValue() + ")";
    }

}
