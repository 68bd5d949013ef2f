/*
 * Host services handed to Allocator.allocate: execution, logging, endpoint and symbol lookups,
 * type names, indexed values, and access to the instruction factory and template source. execute
 * and log signal failure by throwing Interval or Span, both Bound subtypes carrying start and end
 * values.
 */
package alloc;

import app.compile.InstructionFactory;
import app.workflow.ConfigHolder;
import app.workflow.FlowElement;
import com.soldanex.config.fpga.log.FPGALogLevel;
import expr.Symbol;
import memory.TemplateSource;
import session2.Endpoint;
import types.DataType;

public interface Environment {
    int execute(int flags, int id, int base, int region) throws Interval;

    long log(FPGALogLevel level, String msg, int width, int height) throws Span;

    int getFlags();

    long getTime();

    int lookup(Endpoint ep);

    Lookup getSymbol(int var);

    String nameOf(DataType dt);

    int getValueAt(int index);

    InstructionFactory getConfig();

    TemplateSource getState();

    int resolve(Endpoint ep);

    int bind(FlowElement node);

    Symbol fetch(ConfigHolder config, int index);

    int query(ConfigHolder config);
}
