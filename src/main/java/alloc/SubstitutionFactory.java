package alloc;

import app.workflow.ReplacingTransformer;
import app.workflow.Transformer;

import java.util.Map;

/**
 * A transformer whose replacer records globals written through temporaries.
 */
class SubstitutionFactory extends Transformer
{

/**
 * Creates the rewriter that records which globals are assigned through temporaries.
 */
@Override
protected ReplacingTransformer createReplacer()
  {
    // Every replacer shares this factory's flags and pending map.
    ReplacingTransformer parser = new RecordingRewriter(this);
    return parser;
  } // createReplacer()


/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
/**
 * true while a destination operand is being rewritten.
 */
final boolean[] flags;


/**
 * Global variables mapped to the temporaries that replaced them in destination operands.
 */

  final Map pending;


final ProgramSlicer owner;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  SubstitutionFactory(ProgramSlicer owner, boolean[] flags, Map pending)
  {
    super();
    this.owner=owner;
    // flags and pending are the same objects given to VariableMapper in substituteAll. Through
    // them the destination flag and the recorded writes pass between the two.
    this.flags=flags;
    this.pending=pending;
  } // SubstitutionFactory(ProgramSlicer, boolean[], Map)

} // SubstitutionFactory
