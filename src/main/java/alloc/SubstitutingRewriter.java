/*
 * Visitor that ProgramSlicer.visitAll creates once per call and applies to each node of the
 * context. Every Expression it visits is handed to a ReorderingRewriter built from the same
 * numbering and reporter, and the rewritten result is returned to DefaultVisitor.
 */
package alloc;

import app.diagnostics.MessageReporter;
import expr.DefaultVisitor;
import expr.Expression;
import memory.TemplateSource;

/**
 * Passes every visited expression through a {@link ReorderingRewriter}.
 */
class SubstitutingRewriter extends DefaultVisitor<Void>
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/

  final TemplateSource numbering;


  final MessageReporter environment;


  private final ReorderingRewriter substituter;


final ProgramSlicer owner;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  SubstitutingRewriter(ProgramSlicer owner, TemplateSource numbering, MessageReporter environment)
  {
    super();
    this.owner=owner;
    this.numbering=numbering;
    this.environment=environment;
    // One substituter serves every node that this instance visits.
    this.substituter=new ReorderingRewriter(numbering, environment);
  } // SubstitutingRewriter(ProgramSlicer, TemplateSource, MessageReporter)


/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
@Override
public Expression visit(Expression expression_, Void arg)
  {
    // The argument is not read; visitAll always passes null.
    Expression result = substituter.rewrite(expression_);
    return result;
  } // visit(Expression, Void)

} // SubstitutingRewriter
