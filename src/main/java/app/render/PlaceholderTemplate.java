/*
 * Renders a template into a name and text pair. Literal characters are copied. Each path between
 * braces is replaced by the string form of the value of the handler that the parse context's owner
 * finds for it. Doubled braces give one literal brace, and problems are reported at the fallback
 * position instead of being thrown.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.NamedObject;
import app.workflow.NamedPair;
import app.workflow.UnknownNodeException;
import expr.EnumConstant;
import expr.Value;

/**
 * Renders a template containing placeholders that are enclosed within
 * { and }. A doubled brace stands for a literal one.
 * The expression cannot contain the character '}'.
 */

class PlaceholderTemplate {

    final String name;
    final SourceSpan position;
    final String template;
    final SourceSpan fallbackPosition;

    PlaceholderTemplate(String name1, SourceSpan position1, String template1, 
            SourceSpan fallbackPosition1) 
    {
        name = name1;
        position = position1;
        template = template1;
        fallbackPosition = fallbackPosition1;
    }

    public NamedObject render(ParseContext ex) {
        StringBuilder str = new StringBuilder(128);
        // i is the scan position. Every branch advances it, so the loop always ends.
        int i = 0;
        loop:
        while (i < template.length()) {
            char ch = template.charAt(i);
            switch (ch) {
                case '{': {
                    if (i + 1 < template.length() && template.charAt(i + 1) == '{') {
                        str.append('{');
                        i = i + 2;
                        continue loop;
                    }
                    // begin points just past the opening brace, and the scan stops at the first
                    // closing brace, so a path cannot contain '}'.
                    int begin = ++i;
                    while (i < template.length()) {
                        if (template.charAt(i) == '}') {
                            String path = template.substring(begin, i);
                            try {
                                Value value = ex.owner.findHandler(path).getValue();
                                // An enum constant is not substituted. It is reported as
                                // unresolved, and the placeholder renders as nothing, the same as
                                // an unknown path.
                                if (value instanceof EnumConstant) {
                                    ex.errors.reportUnresolved(path, fallbackPosition);
                                }
                                else {
                                    str.append(value.toString());
                                }
                            }
                            catch (UnknownNodeException ignore) {
                                ex.errors.reportUnresolved(path, fallbackPosition);
                            }
                            // Steps past the closing brace, and continue skips the shared append
                            // below.
                            ++i;
                            continue loop;
                        }
                        ++i;
                    }
                    // Reaching here means the scan hit the end of the template, so after the
                    // report, continue ends the loop and the open placeholder text is dropped.
                    ex.errors.reportUnclosed(fallbackPosition);
                    continue loop;
                }
                case '}': {
                    // For a doubled closing brace, one index is skipped here, and the shared
                    // append then writes a single '}' and steps past the second. A lone '}' is
                    // copied unchanged. Example: "a{{b}}" renders as "a{b}".
                    if (i + 1 < template.length() && template.charAt(i + 1) == '}') {
                        i = ++i;
                        break;
                    }
                    break;
                }
            }
            str.append(ch);
            ++i;
        }
        return new NamedPair(name, str.toString());
    }
}
