/*
 * Rewrites statements while telling VariableMapper, through the shared flags[0] of its
 * SubstitutionFactory, whether the current operand is a destination. Globals replaced inside
 * destinations collect in the factory's pending map. Once a Conditional has been rewritten, each
 * such pair becomes an assignment appended after it in a ListExpr, and the map is emptied for the
 * next conditional.
 */
package alloc;

import app.workflow.ReplacingTransformer;
import app.workflow.ValueVisitor;
import expr.AssignExpr;
import expr.BaseExpr2;
import expr.Conditional;
import expr.Expression;
import expr.ListExpr;
import expr.WrapperExpr2;

import java.util.Map;
import java.util.Set;

class RecordingRewriter extends ReplacingTransformer
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
final SubstitutionFactory parent;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  RecordingRewriter(SubstitutionFactory parent)
  {
    super();
    this.parent=parent;
  } // RecordingRewriter(SubstitutionFactory)


/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
@Override
public Conditional visit(Conditional conditional_,
            Object queries_)
  {
    // Reset before descending so that a flag left true by an earlier destination does not carry
    // into this conditional.
    parent.flags[0] = false;
    // The previous conditional must have drained every pending entry; leftovers would be written
    // after the wrong statement.
    assert parent.pending.isEmpty();
    Conditional rewritten = super.visit(conditional_, queries_);
    if (!parent.pending.isEmpty())
      {
        // copy the recorded temporaries back into their globals
        ListExpr list = new ListExpr(rewritten);

        for (Map.Entry ee : (Set<Map.Entry>) parent.pending.entrySet())
          {
            // The key is the global NamedReference and the value is its TempVariable, as stored by
            // VariableMapper.visitNamed, so the global becomes the destination of the assignment.
            AssignExpr append = new AssignExpr((BaseExpr2)ee.getKey(), (Expression)ee.getValue());
            list.add(new WrapperExpr2(append));
          }

        parent.pending.clear();
        rewritten = list;
      } 

    return rewritten;
  } // visit(Conditional, Object)


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Base expressions are destination operands.
 */
@Override
public BaseExpr2 visit(BaseExpr2 baseExpr2_,
            Object queries_)
  {
    // Set on entry so that VariableMapper records every global it meets while this destination is
    // rewritten.
    parent.flags[0] = true;
    BaseExpr2 rewritten = super.visit(baseExpr2_, queries_);
    return rewritten;
  } // visit(BaseExpr2, Object)


@Override
public Expression visit(Expression e, Object queries_)
  {
    parent.flags[0] = false;
    return super.visit(e, queries_);
  } // visit(Expression, Object)


@Override
public Expression visit(Expression e, boolean destination_,
            Object queries_)
  {
    // The caller states whether this operand is a destination; the flag is set on entry and is not
    // restored afterwards.
    parent.flags[0] = destination_;
    return super.visit(e, destination_, queries_);
  } // visit(Expression, boolean, Object)

} // RecordingRewriter
