package expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Abstract list of statements */
public abstract class ElementList extends Statement implements NodeSequence {
  protected final List items; // List<Conditional>

  protected ElementList() {
    items = new ArrayList<>();
  }

  protected ElementList(Conditional... elements) {
    this(Arrays.asList(elements));
  }

  protected ElementList(List elements) {
    // Copies the given elements, so later changes to the caller's list do not reach this one.
    items = new ArrayList<>(elements);
  }

  @Override
  public WrapperExpr2 lookup(Expression expr) {
    // Wraps the expression, appends the wrapper and returns it so the caller can refer to it.
    WrapperExpr2 wrapper = new WrapperExpr2(expr);
    add(wrapper);
    return wrapper;
  }

  @Override
  public void add(Conditional statements) {
    items.add(statements);
  }

  /** Adds zero or more statements to this list */
  @SuppressWarnings("unchecked")
  public void addAll(Conditional... statements) {
    items.addAll(Arrays.asList(statements));
  }

  /** Adds all of the statements in the collection to this list */
  @SuppressWarnings("unchecked")
  public void addAll(List statements) {
    items.addAll(statements);
  }

  /** List of all statements */
  @Override
  public final List getAll() {
    // Returns the live backing list; changes through it alter this sequence.
    return items;
  }

  @Override
  public final boolean isTerminal() {
    // An empty list is never terminal; otherwise only the last element decides.
    return !items.isEmpty() && ((Conditional) items.get(items.size() - 1)).isTerminal();
  }

  @Override
  public final Iterator iterator() {
    return items.iterator();
  }
}
