package alloc;

import app.workflow.ReplacingTransformer;
import app.workflow.ValueVisitor;
import expr.AssignExpr;
import expr.BaseExpr2;
import expr.Conditional;
import expr.Expression;
import expr.ListExpr;

import java.util.Map;
import java.util.Set;

class RecordingRewriter extends ReplacingTransformer<ValueVisitor>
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
public Conditional rewriteConditional(Conditional conditional_,
            ValueVisitor queries_)
  {
    parent.flags[0] = false;
    assert parent.pending.isEmpty();
    Conditional rewritten = super.rewriteConditional(conditional_, queries_);
    if (!parent.pending.isEmpty())
      {
        // copy the recorded temporaries back into their globals
        ListExpr list = new ListExpr(rewritten);

        for (Map.Entry ee : (Set<Map.Entry>) parent.pending.entrySet())
          {
            AssignExpr append = new AssignExpr((BaseExpr2)ee.getKey(), (Expression)ee.getValue());
            list.filter2(append);
          }

        parent.pending.clear();
        rewritten = list;
      } 

    return rewritten;
  } // rewriteConditional(Conditional, ValueVisitor)


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Base expressions are destination operands.
 */
@Override
public BaseExpr2 rewriteBaseExpr(BaseExpr2 baseExpr2_,
            ValueVisitor queries_)
  {
    parent.flags[0] = true;
    BaseExpr2 rewritten = super.rewriteBaseExpr(baseExpr2_, queries_);
    return rewritten;
  } // rewriteBaseExpr(BaseExpr2, ValueVisitor)


@Override
public Expression rewriteExpression(Expression e, ValueVisitor queries_)
  {
    parent.flags[0] = false;
    return super.rewriteExpression(e, queries_);
  } // rewriteExpression(Expression, ValueVisitor)


@Override
public Expression rewriteExpression(Expression e, boolean destination_,
            ValueVisitor queries_)
  {
    parent.flags[0] = destination_;
    return super.rewriteExpression(e, destination_, queries_);
  } // rewriteExpression(Expression, boolean, ValueVisitor)

} // RecordingRewriter
