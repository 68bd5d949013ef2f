package app.workflow;

import types.DataType;

/**
 * Anything with a DataType.
 */
public interface ValueHolder {
    /**
     * Get the type of this element.
     *
     * @return the data type
     */
    DataType getType();
}
