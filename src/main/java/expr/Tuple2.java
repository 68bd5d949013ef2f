/*
 * Keeps an ordered list of symbols plus a root type built from the tuple itself, with lookup by
 * name or index and operations that reorder members. New members are appended only after a
 * case-insensitive name check. Each reorder first confirms, by identity, that this table owns the
 * symbol, then finds the symbol's position through its getIndex. For members built by newMember,
 * getIndex calls back into indexOf.
 */
package expr;

import app.workflow.BaseElement;
import app.workflow.DuplicateChildException;
import app.workflow.FieldReferenceException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import lombok.SneakyThrows;
import types.DataType;
import types.TupleType;

/** Abstract tuple of symbols with an associated root type, by default a {@link TupleType}. */
public abstract class Tuple2 extends BaseElement implements SymbolTable {
  protected final DataType rootType;

  /** [Symbol] */
  protected final List members;

  /**
   * members is assigned first, so the root type sees an empty list. newRootType runs inside the
   * constructor, so an override executes before any subclass fields are initialised.
   */
  protected Tuple2() {
    members = new ArrayList<>();
    rootType = newRootType();
  }

  /** Appends {@link Symbol} to tuple */
  protected Symbol addMember(Symbol member) {
    checkUniqueName(member);
    members.add(member);
    return member;
  }

  /** @throws FieldReferenceException If symbol is not a member of this table */
  private void checkOwner(Symbol member) throws FieldReferenceException {
    SymbolTable actualOwner = member.getOwner();
    if (actualOwner != this) throw new FieldReferenceException(actualOwner.name(), member.getName());
  }

  @SneakyThrows
  private void checkUniqueName(Symbol member) {
    String name = member.getName();
    // Make sure the name doesn't already exist
    for (Symbol s : (List<Symbol>) members) {
      // Names clash ignoring case, so adding "ID" after "id" throws DuplicateChildException, while
      // lookup and contains match names exactly.
      if (s.getName().equalsIgnoreCase(name)) throw new DuplicateChildException(name);
    }
  }

  /** Returns a new root datatype. */
  protected DataType newRootType() {
    return new TupleType(this);
  }

  protected Symbol newMember(String name, DataType dataType) {
    return new DefaultMember(this, name, dataType);
  }

  /** Returns the root type created by {@link #newRootType()}. */
  @Override
  public DataType getType() {
    return rootType;
  }

  /**
   * Returns the attribute for the specified index
   *
   * @throws FieldReferenceException If index is out-of-range
   */
  @Override
  @SneakyThrows
  public Symbol getSymbol(int index) {
    if (index < 0 || index >= members.size()) throw new FieldReferenceException(index);
    return (Symbol) members.get(index);
  }

  /** @return Attribute matching the name */
  @Override
  @SneakyThrows
  public Symbol lookup(String fieldName) {
    for (Symbol a : (List<Symbol>) members) if (a.getName().equals(fieldName)) return a;
    String name = name();
    // name() may be null for an unnamed tuple, so the message falls back to toString().
    throw new FieldReferenceException((name != null) ? name : toString(), fieldName);
  }

  /** Number of symbols within collection */
  @Override
  public int size() {
    return members.size();
  }

  @Override
  public List getSymbols() {
    // Read-only view: callers cannot modify it, but later member changes show through it.
    return Collections.unmodifiableList(members);
  }

  @Override
  public int indexOf(Symbol member) throws FieldReferenceException {
    checkOwner(member);
    int ndx = members.indexOf(member);
    assert ndx >= 0;
    return ndx;
  }

  @Override
  public boolean contains(String fieldName) {
    for (Symbol a : (List<Symbol>) members) if (a.getName().equals(fieldName)) return true;
    return false;
  }

  @Override
  public void replace(Symbol toReplace, Symbol insertAfter) throws FieldReferenceException {
    checkOwner(toReplace);
    if (insertAfter == null) moveToEnd(toReplace);
    else {
      checkOwner(insertAfter);
      int replaceNdx = toReplace.getIndex();
      int insertNdx = insertAfter.getIndex();
      // Example: with [a,b,c,d], replace(a, c) gives replaceNdx 0 and insertNdx 2. Removing a
      // leaves [b,c,d], and reinserting after c's new index 1 gives [b,c,a,d]. The index is looked
      // up again because the removal shifts later members; if toReplace already sits right after
      // insertAfter, nothing moves.
      if (replaceNdx != insertNdx + 1) {
        members.remove(replaceNdx);
        members.add(members.indexOf(insertAfter) + 1, toReplace);
      }
    }
  }

  @Override
  public void setSlot(Symbol symbol, int slotNumber) throws FieldReferenceException {
    checkOwner(symbol);
    int currentIndex = symbol.getIndex();
    if (currentIndex != slotNumber) {
      members.remove(currentIndex);
      // slotNumber counts positions after the removal: [a,b,c] with setSlot(a, 2) becomes [b,c],
      // then [b,c,a].
      members.add(slotNumber, symbol);
    }
  }

  @Override
  public void insertBefore(Symbol toInsert, Symbol insertBefore) throws FieldReferenceException {
    checkOwner(toInsert);
    if (insertBefore == null) moveToEnd(toInsert);
    else {
      checkOwner(insertBefore);
      int ndx1 = toInsert.getIndex();
      int ndx2 = insertBefore.getIndex();
      if (ndx1 != ndx2) {
        members.remove(ndx1);
        // Example: with [a,b,c,d], insertBefore(d, b) removes d to give [a,b,c], then inserts it
        // at b's index 1, giving [a,d,b,c].
        members.add(members.indexOf(insertBefore), toInsert);
      }
    }
  }

  @Override
  public void remove(Symbol attribute) throws FieldReferenceException {
    assert !members.isEmpty();
    checkOwner(attribute);
    int index = attribute.getIndex();
    if (index > 0) {
      members.remove(index);
      members.add(0, attribute);
    }
  }

  public void moveToEnd(Symbol attribute) throws FieldReferenceException {
    assert !members.isEmpty();
    checkOwner(attribute);
    int index = attribute.getIndex();
    // A member that is already last is left where it is.
    if (index < members.size() - 1) {
      members.remove(index);
      members.add(attribute);
    }
  }

  @Override
  public void clear() {
    members.clear();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(100);

    String name = name();
    sb.append("tuple");
    if (name != null) {
      sb.append(" ");
      sb.append(name);
    }

    if (members.isEmpty()) return sb.append("<>").toString();

    sb.append("<");

    int ndx = 0;
    // Each member is appended as its type, its name and any nonzero flags, and the loop breaks
    // after the last one so no trailing separator is written. For example, an unnamed tuple
    // holding int a and a string b with flags 2 prints as tuple<int a, string b : 2>, if those
    // types print as int and string.
    for (int last = members.size() - 1; ; ndx++) {
      Symbol member = (Symbol) members.get(ndx);
      sb.append(member.getType());
      sb.append(" ");
      sb.append(member.getName());
      if (member.getFlags() != 0) {
        sb.append(" : ");
        sb.append(member.getFlags());
      }

      if (ndx == last) break;

      sb.append(", ");
    }

    sb.append(">");

    return sb.toString();
  }
}
