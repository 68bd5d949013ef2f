package expr;

/**
 * Tuple which identifies itself by its structure only, specifically, the names and types of its
 * members.
 */
public abstract class StructuralTuple extends Tuple2 {

  /**
   * Compares members for {@link Symbol#getType()} and {@link Symbol#name()} only. Ignores any other
   * characteristics.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof StructuralTuple)) return false;
    final StructuralTuple st = (StructuralTuple) obj;
    if (members.size() != st.members.size()) return false;
    // Members are compared pairwise by position, so the same names and types in a different order
    // are not equal.
    for (int i = 0; i < members.size(); i++) {
      if (!((Symbol) members.get(i)).getName().equals(((Symbol) st.members.get(i)).getName())) {
        return false;
      }
      if (!((Symbol) members.get(i))
          .getType()
          .equals(((Symbol) st.members.get(i)).getType())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return members.hashCode();
  }

  /** Returns null, the instance has no name. */
  @Override
  public String name() {
    // With no name, toString prints just "tuple<...>" and a failed lookup names the tuple by its
    // toString.
    return null;
  }
}
