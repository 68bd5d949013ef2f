package app.parse;

/** A point in a token source that {@link TokenSource#seek} can return to. */
public interface Position {
}
