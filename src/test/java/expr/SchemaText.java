package expr;

import java.util.ArrayList;
import java.util.List;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.parse.ParseException2;
import app.workflow.Scope;
import lookup.DefaultEnvironment;
import lookup.Parser;

/**
 * Reads expression texts as the schema reader does with a value attribute
 * (app.render.ParseContext.evaluateSpan): the lookup parser over a DefaultEnvironment of
 * the appliance's layout, with the type of the attribute expected. Keeps the reported messages.
 */
final class SchemaText {
    final List<String> messages = new ArrayList<>();
    private final BitLayout layout = new BitLayout();
    private final DefaultEnvironment env = new DefaultEnvironment(layout, new Scope("test", layout));
    private final Parser parser = new Parser(new MessageReporter((diagnostic, source) -> messages.add(diagnostic.getMessage())));

    Expression read(String text) throws ParseException2 {
        return read(null, text);
    }

    Expression read(String type, String text) throws ParseException2 {
        env.unsupportedType(type == null ? null : parser.parseTypeText("type", type, 0, type.length(), env));
        return parser.parseExpressionText("value", text, 0, text.length(), env);
    }

    /** The value of {@code <constant type value>}: read with its type, then evaluated (SchemaParser). */
    Value constant(String type, String text) throws Exception {
        return read(type, text).evaluate(env);
    }
}
