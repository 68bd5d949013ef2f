package expr;

/**
 * A statement that can be the target of a labelled jump.
 */
public interface Predicated {
    String getLabel();
}
