/*
 * Holds the shared state of one template load: the registered tasks keyed by their flow element,
 * the expression parser with its environment, and the visited and in-progress sets that drive
 * rendering. renderAll walks the tasks in registration order and renders each one not yet visited.
 * A task's execute may call render on other tasks, so the visited set stops repeats and the
 * rendering set stops recursion through cycles. The class also parses source spans into
 * expressions or statement lists, and opens resources by URI with a fallback to a base URI.
 */
package app.render;

import app.diagnostics.MessageReporter;
import app.parse.ParseException2;
import app.parse.SourceSpan;
import app.workflow.ElementList;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import collections.IdentityHashSet;
import errors.LoadException;
import expr.Expression;
import lookup.DefaultEnvironment;
import lookup.Environment;
import lookup.Parser;
import lookup.TypeResolver;
import memory.TemplateSource;
import types.DataType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ParseContext {
    /**
     * Null outside renderAll, so isVisited and markVisited must only be called while it runs.
     */
    Set visited;

    ParseContext(FlowHost owner, TemplateSource source, MessageReporter errors, String baseURI) {
        this.owner = owner;
        this.errors = errors;
        this.baseUri = baseURI;
        this.context = new DefaultEnvironment(source, owner);
        this.evaluator = new Parser(errors);
        this.scopes = new NodeScopes(context);
    }

    void register(BaseNode2 key) {
        // A second task for the same element replaces the first but keeps the first one's place in
        // the map's iteration order.
        templates.put(key.key, key);
    }

    void renderAll() throws LoadException {
        visited = new IdentityHashSet(templates.size());
        try {
            for (final Map.Entry<FlowElement, BaseNode2> entry : templates.entrySet()) {
                final BaseNode2 t = entry.getValue();
                if (!isVisited(t)) {
                    render(entry.getKey(), t);
                }
            }
        } finally {
            // Clearing in finally drops the visited state even when a task throws, so a later
            // renderAll starts fresh.
            visited.clear();
            visited = null;
        }
    }

    /**
     * Renders a task unless it has been rendered or is being rendered.
     */
    void render(FlowElement key, BaseNode2 task) throws LoadException {
        // The rendering set compares by identity; a task reached again through its own execute
        // returns without running, which breaks cycles.
        if (!isVisited(task) && rendering.add(key)) {
            try {
                task.execute(this);
            } finally {
                rendering.remove(key);
            }
        }
    }

    boolean isVisited(BaseNode2 t) {
        return visited.contains(t.key);
    }

    boolean isBlank(SourceSpan span) {
        // Null spans and empty spans count as blank, as do spans holding only whitespace, such as
        // one covering two spaces and a newline.
        if (span != null && span.start != span.end) {
            for (int i = span.start; i < span.end; ++i) {
                if (!Character.isWhitespace(span.source.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    void markVisited(final BaseNode2 t) {
        assert (!isVisited(t));
        visited.add(t.key);
    }

    InputStream openResource(URI uri, String base) throws IOException {
        if (uri.isAbsolute()) {
            return uri.toURL().openStream();
        }
        try {
            // A relative path is tried first as a context class-loader resource and then as a
            // file. Only if both fail and a base is given is the path resolved against the base,
            // and the first failure is rethrown if that attempt also fails.
            InputStream istr = Thread.currentThread().getContextClassLoader()
                                    .getResourceAsStream(uri.getPath());

            if (istr != null) {
                return istr;
            }

            return new FileInputStream(uri.getPath());
        } catch (IOException ex) {
            if (base != null) {
                try {
                    return openResource(new URI(base).resolve(uri), null);
                } catch (MalformedURLException | URISyntaxException ex2) {
                    assert false : ex2;
                } catch (IOException ex2) {
                    // The original failure is rethrown below
                }
            }
            throw ex;
        }
    }

    Expression evaluateSpan(DataType type, SourceSpan span) throws LoadException {
        if (isBlank(span)) {
            // A blank span is reported and yields null rather than an expression, so callers must
            // handle null.
            errors.reportEnd(span);
            return null;
        }

        final DataType prev = context.getExpectedType();

        // The type passed in replaces the one read by getExpectedType for the duration of this
        // parse; it is null when the call comes through evaluate.
        context.unsupportedType(type);

        try {
            try {
                return evaluator.parseExpressionText(span.name,  span.source, span.start, span.end,
                                                 context);
            } catch (ParseException2 ex) {
                throw new LoadException(ex);
            }
        } finally {
            // Must restore previous type
            context.unsupportedType(prev);
        }
    }

    Expression evaluate(SourceSpan span) throws LoadException {
        return evaluateSpan(null, span);
    }

    Expression evaluateWith(SourceSpan span, TypeResolver resolver) throws LoadException {
        // Parses as a boolean with the given resolver in strict mode, and strict mode is switched
        // off again in finally.
        context.pushResolver(resolver);
        context.setStrict(true);
        try {
            return evaluateSpan(DataType.BOOLEAN_TYPE, span);
        } finally {
            context.setStrict(false);
            context.popScope();
        }
    }

    ElementList evaluateNodes(SourceSpan span) throws LoadException {
        // Unlike evaluateSpan, this makes no blank check; parse errors are wrapped in
        // LoadException.
        try {
            return new ElementList(evaluator.parseStatements(span.name,  span.source, span.start, span.end,
                                                             context));
        } catch (ParseException2 ex) {
            throw new LoadException(ex);
        }
    }

    final Parser evaluator;
    final Environment context;
    final NodeScopes scopes;
    final MessageReporter errors;
    final FlowHost owner;
    final Map<FlowElement,BaseNode2> templates = new LinkedHashMap<>();
    final String baseUri;
    final Map fragments = new LinkedHashMap<>();
    final Set rendering = Collections.newSetFromMap(new IdentityHashMap());
    boolean done = false;
}
