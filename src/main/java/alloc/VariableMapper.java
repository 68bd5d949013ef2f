package alloc;

import app.workflow.DefaultValueVisitor;
import expr.Expression;
import expr.NamedReference;
import expr.TempVariable;

import java.util.Map;

class VariableMapper extends DefaultValueVisitor
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
/**
 * Ensures that each global is always replaced by the same temporary instance.
 */
final Map cache;


/**
 * true if we are currently visiting a destination operand.
 */
final boolean[] recording;


/**
 * Globals that were replaced within a destination operand, mapped to their temporaries.
 */
final Map recorded;


final ProgramSlicer owner;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  VariableMapper(ProgramSlicer owner, Map cache, boolean[] recording, Map recorded)
  {
    super();
    this.owner=owner;
    this.cache=cache;
    this.recording=recording;
    this.recorded=recorded;
  } // VariableMapper(ProgramSlicer, Map, boolean[], Map)


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
@Override
public Expression visitNamed(NamedReference x)
  {
    // The same reference always yields the same TempVariable, so all occurrences of a global in a
    // statement list share one temporary and one initialisation.
    TempVariable v = (TempVariable)cache.get(x);
    if (v == null)
      {
        // The temporary takes its nullability from the reference.
        v = new TempVariable(x, x.isNullable());
        cache.put(x, v);
      } 

    // Only globals met inside a destination operand are recorded, so RecordingRewriter appends a
    // copy-back only for them.
    if (recording[0])
      {
        recorded.put(x, v);
      } 

    return v;
  } // visitNamed(NamedReference)

} // VariableMapper
