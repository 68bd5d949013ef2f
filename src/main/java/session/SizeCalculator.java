package session;

import app.workflow.FlowElement;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import codegen.TypeFactory;
import expr.ExpressionBuilder;

import java.util.List;

/**
 * Sizes of the values of a source in storage words.
 */
abstract class SizeCalculator {
    /** name of the word array that holds the data of a split source */
    static final String dataLabel = "$data";

    final TypeFactory typeFactory;
    final ExpressionBuilder expressions;
    /** bits in a storage word */
    final int wordBits;

    SizeCalculator(CompilerContext context) {
        this.typeFactory = context.getTypeFactory();
        this.expressions = context.getEvaluator();
        this.wordBits = typeFactory.getWordType().getSizeIn(typeFactory, true) * 8;
    }

    /** Words needed for the values of the element, packed one after the other. */
    int alignedSize(FlowElement element) {
        int bytes = 0;
        for (LoopValue value : (List<LoopValue>) ((ValueSource) element).getLoopValues()) {
            bytes += value.getType().getSizeIn(typeFactory, true);
        }
        return typeFactory.countFor(bytes);
    }

    /** Whether every value of the source starts on a word boundary. */
    boolean isAligned(ValueSource source) {
        int bytes = 0;
        for (LoopValue value : (List<LoopValue>) source.getLoopValues()) {
            if (bytes % typeFactory.wordSize() != 0) {
                return false;
            }
            bytes += value.getType().getSizeIn(typeFactory, true);
        }
        return true;
    }
}
