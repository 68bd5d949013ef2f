package app.codec;

/**
 * Thrown when a filter does not fit the rows of the FAST decoder's key comparators.
 */
class LayoutException extends Exception {
    LayoutException() {
        super("the filter needs more than 4 comparator rows");
    }

    LayoutException(String message) {
        super(message);
    }
}
