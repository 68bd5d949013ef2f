package expr;

import app.workflow.ActivityBase;
import app.workflow.FieldReferenceException;
import types.DataType;

/** Abstract member of a {@link SymbolTable} */
public abstract class NamedMember extends ActivityBase implements Symbol {

  private final SymbolTable owner;
  private final String name;
  private DataType type;

  private int flags;

  /**
   * @param owner Parent symbol table
   * @param name Field name
   * @param type Data type
   */
  protected NamedMember(SymbolTable owner, String name, DataType type) {
    this(owner, name, type, 0);
  }

  /**
   * @param name Field name
   * @param type Data type
   * @param flags See {@link #getFlags()}
   */
  protected NamedMember(SymbolTable owner, String name, DataType type, int flags) {
    this.flags = flags;
    // Name must be non-empty; checked only when assertions are enabled.
    assert name != null && !name.isEmpty();
    this.owner = owner;
    this.name = name;
    this.type = type;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @see #hashCode
   */
  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof NamedMember)) return false;
    NamedMember s = (NamedMember) obj;
    // Equal members need the same owner, name and type. hashCode uses the name alone, which equal
    // members always share; setType changes equality but not the hash.
    return owner.equals(s.owner) && name.equals(s.name) && type.equals(s.type);
  }

  /** @see #setFlags(int) */
  @Override
  public int getFlags() {
    return flags;
  }

  @Override
  public DataType getType() {
    return type;
  }

  @Override
  public final SymbolTable getOwner() {
    return owner;
  }

  @Override
  public int getIndex() {
    try {
      // The owner is this member's own owner, so its ownership check passes and the exception is
      // not expected.
      return owner.indexOf(this);
    } catch (FieldReferenceException e) {
      // Should never occur
      throw new AssertionError(e);
    }
  }

  /** Short name, eg, "field" */
  @Override
  public final String getName() {
    return name;
  }

  /** Fully qualified name */
  @Override
  public final String getQualifiedName() {
    // For an owner named "t" and a member named "f" this gives "t.f".
    return owner.name() + "." + name;
  }

  /**
   * Indicates whether the field is hidden, that is, its name starts with "$".
   *
   * @return True if hidden
   */
  @Override
  public boolean isHidden() {
    return name.startsWith("$");
  }

  /** @param flags May be zero */
  @Override
  public void setFlags(int flags) {
    this.flags = flags;
  }

  @Override
  public void setType(DataType type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return getType() + " " + getName();
  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }
}
