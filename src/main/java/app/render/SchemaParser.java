package app.render;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.parse.ParseException2;
import app.parse.SourceSpan;
import app.text.FileText;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.ConfigException;
import app.workflow.ConfigException2;
import app.workflow.Connection;
import app.workflow.ContainerNode;
import app.workflow.DuplicateChildException;
import app.workflow.DuplicateEntryException;
import app.workflow.EndNode;
import app.workflow.ErrorDetailException;
import app.workflow.ExpressionHolder;
import app.workflow.ExtendedNode;
import app.workflow.FailureException;
import app.workflow.FieldReferenceException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.IndexException;
import app.workflow.ItemRef;
import app.workflow.KeyNode;
import app.workflow.LoopValue;
import app.workflow.Module;
import app.workflow.Node2;
import app.workflow.PredicateNode;
import app.workflow.ProcessorNode;
import app.workflow.RepeatMode;
import app.workflow.RewriteException;
import app.workflow.ScalarVariable;
import app.workflow.Scope;
import app.workflow.SectionNode;
import app.workflow.SourceType;
import app.workflow.StateException;
import app.workflow.TaskNode;
import app.workflow.TypeMismatchException;
import app.workflow.ValidationException;
import app.workflow.ValueSource;
import codec.Codec;
import compiler.TimeUnits;
import errors.LoadException;
import expr.EvaluationException;
import expr.Expression;
import expr.Symbol;
import expr.SymbolTable;
import expr.Value;
import fix.dictionary.DataDictionary;
import fix.dictionary.DictionaryException;
import fix.dictionary.DictionaryView;
import fix.dictionary.FixVersion;
import fix.dictionary.UnknownFieldException;
import fix.dictionary.UnknownVersionException;
import fix.dictionary.model.TemplateSet;
import fix.dictionary.model.TemplateSetLoader;
import layout.Registry;
import marketdata.AssetClass;
import marketdata.Exchange;
import org.openfast.error.FastException;
import pairs.Config;
import pairs.Pair;
import session2.AbstractSession;
import session2.AddressGroup;
import session2.BinarySession;
import session2.CsvSession;
import session2.DefaultSessionConfig;
import session2.Endpoint;
import session2.FastSession;
import session2.FixSession;
import session2.MediaType;
import session2.NullSession;
import session2.Session;
import session2.SessionConfig;
import session2.SessionRole;
import session2.Transport;
import session2.TwimeSession;
import types.CollectionType;
import types.DataType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;

import static app.render.XmlTagType.*;

/**
 * Reads a schema file, and the adapters file if one is given, into a flow
 * host. Each element creates its node at once; what refers to other nodes
 * or holds expressions is registered as a task and rendered when the whole
 * input has been read, so that a node may refer to nodes defined after it.
 */
public class SchemaParser {

    static final Pattern commaPattern = Pattern.compile("\\s*,\\s*");

    private static final Pattern durationPattern = Pattern.compile("(\\d+)\\s*([a-z]+)?");

    private final BitLayout layout;

    private MessageReporter errors;
    private XmlTemplateReader reader;
    private XmlTagType token;
    private final TagSpec tag = new TagSpec();
    private File currentFile;

    private Scope scope;
    private ParseContext context;

    /** Range of the declaration being read, given to the values it declares */
    private SourceSpan declaration;

    public SchemaParser(BitLayout layout) {
        this.layout = layout;
    }

    /**
     * Reads the schema and the adapters it uses.
     *
     * @param schemaFile the schema
     * @param adaptersFile the adapters, or null when the schema declares them itself
     * @param reporter receives the problems found
     * @return the flow host of the schema
     * @throws LoadException when the files cannot be read or hold errors
     */
    public FlowHost parseSchemaFiles(File schemaFile, File adaptersFile, MessageReporter reporter)
        throws LoadException
    {
        errors = reporter;
        final int reported = reporter.getErrorCount();

        open(schemaFile);
        if (token == SCHEMA_OPEN) {
            parseSchema(adaptersFile);
        }
        else {
            unexpected(SCHEMA_OPEN);
        }
        if (context == null) {
            throw new LoadException(schemaFile.getPath());
        }

        context.renderAll();
        if (reporter.getErrorCount() > reported) {
            throw new LoadException(schemaFile.getPath());
        }
        return scope;
    }

    ////////////////////////////////////////////////////////////////
    //                     Reading the XML                        //
    ////////////////////////////////////////////////////////////////

    private void open(File file) throws LoadException {
        currentFile = file;
        final String uri = file.getAbsoluteFile().toURI().toString();
        try {
            reader = new XmlTemplateReader(uri, FileText.readText(file), errors);
        }
        catch (IOException | XMLStreamException ex) {
            throw new LoadException(ex);
        }
        next();
    }

    private void next() throws LoadException {
        token = reader.nextToken(tag);
    }

    /** The element whose open tag is the current token */
    private PositionedBinding current() {
        return new PositionedBinding(token, tag);
    }

    /**
     * Reads the attributes of the element just opened; those not allowed
     * are reported. Returns them by type.
     */
    private Map<XmlTagType, PositionedBinding> attributes(XmlTagType... allowed) throws LoadException {
        final Map<XmlTagType, PositionedBinding> attrs = new HashMap<>();
        next();
        while (tag.kind == TagKind.ATTR && token != EOF) {
            if (token == null) {
                errors.reportTagCode(tag.start.first, tag.kind, tag.start.second);
            }
            else if (!isOneOf(token, allowed)) {
                errors.reportTagGroup(tag.start.first, tag.kind, allowed, tag.start.second);
            }
            else {
                attrs.put(token, new PositionedBinding(token, tag));
            }
            next();
        }
        return attrs;
    }

    private static boolean isOneOf(XmlTagType type, XmlTagType[] types) {
        for (XmlTagType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** True while the current token is inside the element being read */
    private boolean inElement() {
        return tag.kind != TagKind.CLOSE_TAG && token != EOF;
    }

    /** Takes the close tag of the element being read */
    private void close() throws LoadException {
        if (token != EOF) {
            next();
        }
    }

    /**
     * Reports the current element as out of place and skips it.
     */
    private void unexpected(XmlTagType... expected) throws LoadException {
        if (token == EOF) {
            return;
        }
        if (token == null) {
            errors.reportTagCode(tag.start.first, tag.kind, tag.start.second);
        }
        else {
            errors.reportTagGroup(tag.start.first, tag.kind, expected, tag.start.second);
        }
        skip();
    }

    /** Skips the current element with all it holds */
    private void skip() throws LoadException {
        if (tag.kind != TagKind.OPEN_TAG) {
            next();
            return;
        }
        int depth = 0;
        for (;;) {
            next();
            if (token == EOF) {
                return;
            }
            if (tag.kind == TagKind.OPEN_TAG) {
                ++depth;
            }
            else if (tag.kind == TagKind.CLOSE_TAG && depth-- == 0) {
                next();
                return;
            }
        }
    }

    /** Skips what is left of the element being read, including its close tag */
    private void skipContent() throws LoadException {
        while (inElement()) {
            skip();
        }
        close();
    }

    /** Reads an element that holds nothing but attributes */
    private void empty() throws LoadException {
        while (inElement()) {
            unexpected();
        }
        close();
    }

    private static String value(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type) {
        final PositionedBinding attr = attrs.get(type);
        return attr == null ? null : attr.location.end.value;
    }

    private static SourceSpan range(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type) {
        final PositionedBinding attr = attrs.get(type);
        return attr == null ? null : attr.location.end.range;
    }

    /** The value of an attribute the element must have; its absence is reported */
    private String required(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type,
            PositionedBinding element)
    {
        final String value = value(attrs, type);
        if (value == null) {
            errors.reportTag(type.getTagName(), TagKind.ATTR, element.location.start.second);
        }
        return value;
    }

    /** The range of the text an element holds, or null when it holds none */
    private static SourceSpan text(PositionedBinding element) {
        return element.location.end.value == null ? null : element.location.end.range;
    }

    private static SourceSpan position(PositionedBinding element) {
        return element.location.start.second;
    }

    private int intValue(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type, int otherwise) {
        final String value = value(attrs, type);
        if (value == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            errors.reportTagValue(value, range(attrs, type));
            return otherwise;
        }
    }

    /** A duration in nanoseconds, written with a unit of {@link TimeUnits} (ns when none) */
    private long duration(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type) {
        final String value = value(attrs, type);
        if (value == null) {
            return -1;
        }
        final java.util.regex.Matcher m = durationPattern.matcher(value);
        final Long unit = m.matches() ? TimeUnits.lookupUnit(m.group(2) == null ? "ns" : m.group(2)) : null;
        if (unit == null) {
            errors.reportTagValue(value, range(attrs, type));
            return -1;
        }
        return Long.parseLong(m.group(1)) * unit;
    }

    /** Reads the type written in an attribute; null when it is not a type */
    private DataType type(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type) {
        final SourceSpan span = range(attrs, type);
        if (span == null) {
            return null;
        }
        try {
            return context.evaluator.parseTypeText(span.name, span.source, span.start, span.end,
                                                   context.context);
        }
        catch (ParseException2 ex) {
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////
    //                         The schema                         //
    ////////////////////////////////////////////////////////////////

    private void parseSchema(File adaptersFile) throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(NAME_ATTR);
        String name = required(attrs, NAME_ATTR, element);
        if (name == null) {
            name = currentFile.getName();
        }
        scope = new Scope(name, layout);
        scope.setSpan(position(element));
        context = new ParseContext(scope, layout, errors, currentFile.getAbsoluteFile().toURI().toString());

        if (adaptersFile != null) {
            readAdaptersFile(adaptersFile);
        }

        while (inElement()) {
            if (token == null) {
                unexpected();
                continue;
            }
            switch (token) {
                case GLOBAL_OPEN:
                    parseGlobal();
                    break;
                case ADAPTERS_OPEN:
                    parseAdapters();
                    break;
                case INSTRUMENTS_OPEN:
                    parseInstruments();
                    break;
                case INPUT_OPEN:
                    parseInput();
                    break;
                case MAP_OPEN:
                    parseMap();
                    break;
                case FILTER_OPEN:
                    parseFilter();
                    break;
                case AGGREGATE_OPEN:
                    parseAggregate();
                    break;
                case BOOK_OPEN:
                    parseBook();
                    break;
                case COMBINE_OPEN:
                    parseCombine();
                    break;
                case FORK_OPEN:
                    parseFork();
                    break;
                case CASE_OPEN:
                    parseCase();
                    break;
                case REPEAT_OPEN:
                    parseRepeat();
                    break;
                case TIMER_OPEN:
                    parseTimer();
                    break;
                case OUTPUT_OPEN:
                    parseOutput();
                    break;
                case ENRICH_OPEN:
                    parseEnrich();
                    break;
                case JOIN_OPEN:
                    parseJoin();
                    break;
                default:
                    unexpected(GLOBAL_OPEN, ADAPTERS_OPEN, INSTRUMENTS_OPEN, INPUT_OPEN, MAP_OPEN, FILTER_OPEN,
                               AGGREGATE_OPEN, BOOK_OPEN, COMBINE_OPEN, FORK_OPEN, CASE_OPEN,
                               REPEAT_OPEN, TIMER_OPEN, OUTPUT_OPEN, ENRICH_OPEN, JOIN_OPEN);
                    break;
            }
        }
        close();
        while (token != EOF) {
            unexpected();
        }
    }

    /** Reads the adapters file in the middle of the schema, then goes on with the schema */
    private void readAdaptersFile(File adaptersFile) throws LoadException {
        final XmlTemplateReader schemaReader = reader;
        final File schemaFile = currentFile;
        final XmlTagType schemaToken = token;
        final TagSpec schemaTag = new TagSpec(tag);

        open(adaptersFile);
        if (token == ADAPTERS_OPEN) {
            parseAdapters();
        }
        while (token != EOF) {
            unexpected(ADAPTERS_OPEN);
        }

        reader = schemaReader;
        currentFile = schemaFile;
        token = schemaToken;
        tag.start = schemaTag.start;
        tag.end = schemaTag.end;
        tag.kind = schemaTag.kind;
    }

    /** {@code <global>}: the constants, variables and types of the schema */
    private void parseGlobal() throws LoadException {
        attributes();
        while (inElement()) {
            if (token == CONSTANT_OPEN || token == VARIABLE_OPEN || token == TYPE_OPEN) {
                parseDefinition(scope);
            }
            else {
                unexpected(CONSTANT_OPEN, VARIABLE_OPEN, TYPE_OPEN);
            }
        }
        close();
    }

    /**
     * {@code <constant name type value/>}, {@code <variable name type [value]/>} and
     * {@code <type name def/>}, defined in the given context
     */
    private void parseDefinition(app.workflow.Context owner) throws LoadException {
        final XmlTagType kind = token;
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(NAME_ATTR, TYPE_ATTR, VALUE_ATTR, DEF_ATTR);
        empty();

        final String name = required(attrs, NAME_ATTR, element);
        if (name == null) {
            return;
        }
        final SourceSpan namePosition = range(attrs, NAME_ATTR);
        if (kind == TYPE_OPEN) {
            if (required(attrs, DEF_ATTR, element) == null) {
                return;
            }
            final DataType type = type(attrs, DEF_ATTR);
            if (type != null) {
                try {
                    owner.declareType(name, type);
                }
                catch (TypeMismatchException ex) {
                    errors.reportDuplicate(name, namePosition);
                }
            }
            return;
        }

        if (required(attrs, TYPE_ATTR, element) == null) {
            return;
        }
        final DataType type = type(attrs, TYPE_ATTR);
        if (type == null) {
            return;
        }
        final SourceSpan valuePosition = range(attrs, VALUE_ATTR);
        if (kind == CONSTANT_OPEN) {
            if (required(attrs, VALUE_ATTR, element) == null) {
                return;
            }
            final Expression expression = context.evaluateSpan(type, valuePosition);
            if (expression == null) {
                return;
            }
            try {
                final Value value = expression.evaluate(context.context);
                owner.defineValue(name, value);
            }
            catch (EvaluationException | ArithmeticException ex) {
                errors.reportNonConstantValue(valuePosition);
            }
            catch (StateException ex) {
                errors.reportDuplicate(name, namePosition);
            }
        }
        else {
            final Expression expression = valuePosition == null ? null
                                        : context.evaluateSpan(type, valuePosition);
            try {
                owner.createBinding(name, type, expression);
            }
            catch (RewriteException ex) {
                errors.reportDuplicate(name, namePosition);
            }
        }
    }

    /**
     * {@code <input from as>}: the messages an adapter receives, with
     * {@code <accept message/>}, the {@code <field>} and {@code <sequence>}
     * elements of the message and a {@code <selector>} condition, the message filter
     */
    private void parseInput() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(FROM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String from = required(attrs, FROM_ATTR, element);
        if (name == null || from == null) {
            skipContent();
            return;
        }

        final ValueSource input;
        try {
            input = scope.getNodeType(name);
        }
        catch (FailureException ex) {
            errors.reportDuplicate(name, range(attrs, AS_ATTR));
            skipContent();
            return;
        }
        input.setSpan(position(element));
        try {
            final Session session = scope.loadDocument(from);
            input.setSourceRef(session);
            session.addMessageSink(input);
        }
        catch (ValidationException ex) {
            errors.reportUnknownAdapter(from, range(attrs, FROM_ATTR));
        }

        final Step step = new StepAdapter(this);
        while (inElement()) {
            if (token == ACCEPT_OPEN) {
                final PositionedBinding accept = current();
                final Map<XmlTagType, PositionedBinding> acceptAttrs = attributes(MESSAGE_ATTR);
                empty();
                final String message = required(acceptAttrs, MESSAGE_ATTR, accept);
                if (message != null) {
                    input.setSourceType(new SourceType(message, null));
                }
            }
            else if (token == FIELD_OPEN || token == SEQUENCE_OPEN) {
                parseDeclaration(step, input);
            }
            else if (token == SELECTOR_OPEN) {
                final SourceSpan selector = text(current());
                attributes();
                empty();
                if (selector != null) {
                    context.register(new BaseNode2(input) {
                        @Override
                        void execute(ParseContext ctx) throws LoadException {
                            super.execute(ctx);
                            // the names are those of the input's fields
                            final Expression filter = ctx.evaluateWith(selector, new Resolver(input, new Registry(), layout));
                            if (filter != null) {
                                input.setFilter(new NamedValue(input.getName(), filter));
                            }
                        }
                    });
                }
            }
            else {
                unexpected(ACCEPT_OPEN, FIELD_OPEN, SEQUENCE_OPEN, SELECTOR_OPEN);
            }
        }
        close();
    }

    /**
     * A {@code <field name type [bitwidth] [tag]/>} or a {@code <sequence name [maxlength]>}
     * of fields, declared through the given step.
     */
    private void parseDeclaration(Step step, SymbolTable holder) throws LoadException {
        final XmlTagType kind = token;
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = kind == FIELD_OPEN
            ? attributes(NAME_ATTR, TYPE_ATTR, BITWIDTH_ATTR, TAG_ATTR)
            : attributes(NAME_ATTR, MAXLENGTH_ATTR);
        final String name = required(attrs, NAME_ATTR, element);
        declaration = range(attrs, NAME_ATTR);

        if (kind == FIELD_OPEN) {
            empty();
            if (name == null || required(attrs, TYPE_ATTR, element) == null) {
                return;
            }
            final DataType type = type(attrs, TYPE_ATTR);
            if (type != null) {
                final Symbol symbol = declare(step, holder, name, type, declaration);
                if (symbol != null && attrs.containsKey(BITWIDTH_ATTR)) {
                    symbol.setFlags(intValue(attrs, BITWIDTH_ATTR, 0));
                }
                // the tag number, by which the adapter's codec finds a field it does not know by name
                if (symbol instanceof LoopValue && attrs.containsKey(TAG_ATTR)) {
                    ((LoopValue) symbol).setTagNumber(intValue(attrs, TAG_ATTR, 0));
                }
            }
            return;
        }

        final SourceSpan sequencePosition = declaration;
        final SymbolTable elements = step.create(context);
        step.run(elements, context);
        if (name != null) {
            final CollectionType type = CollectionType.SEQUENCE_TYPE.create(elements.getType(),
                                            intValue(attrs, MAXLENGTH_ATTR, 0));
            declaration = sequencePosition;
            step.evaluate(holder, name, type, context);
        }
    }

    private Symbol declare(Step step, SymbolTable holder, String name, DataType type, SourceSpan position)
        throws LoadException
    {
        if (holder.contains(name)) {
            errors.reportDuplicate(name, position);
            return null;
        }
        if (type instanceof CollectionType) {
            return step.evaluate(holder, name, (CollectionType) type, context);
        }
        if (holder instanceof ExpressionHolder) {
            final LoopValue value = ((ExpressionHolder) holder).create(name, type);
            registerValue(this, value, context);
            return value;
        }
        return holder.declare(name, type);
    }

    /**
     * Reads the fields and sequences of the element being read into the
     * given table: the elements of a sequence, or the items of a node when
     * the table is the node's; the values of items are rendered by the node's task.
     */
    void parseFieldsOrSequences(ParentAction step, SymbolTable table, ParseContext ctx) throws LoadException {
        final Step nested = new StepDelegate(this, step);
        while (inElement()) {
            if (token == SEQUENCE_OPEN) {
                parseDeclaration(nested, table);
            }
            else if (token == FIELD_OPEN) {
                parseItem(step, table);
            }
            else if (table instanceof ContainerNode
                     && (token == CONSTANT_OPEN || token == VARIABLE_OPEN || token == TYPE_OPEN)) {
                parseDefinition((ContainerNode) table);
            }
            else {
                unexpected(FIELD_OPEN, SEQUENCE_OPEN);
            }
        }
        close();
    }

    /**
     * A {@code <field name type [bitwidth]>value</field>} of a node or of a
     * sequence; in a map a field without a type overrides a field of the
     * stream read.
     */
    private void parseItem(ParentAction step, SymbolTable table) throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(NAME_ATTR, TYPE_ATTR, BITWIDTH_ATTR);
        empty();
        final String name = required(attrs, NAME_ATTR, element);
        if (name == null) {
            return;
        }
        final SourceSpan namePosition = range(attrs, NAME_ATTR);
        final SourceSpan valuePosition = text(element);

        if (!attrs.containsKey(TYPE_ATTR) && step instanceof MapNode) {
            final MapNode map = (MapNode) step;
            if (map.overrides == null) {
                map.overrides = new HashMap();
            }
            if (map.overrides.put(name, new Span(namePosition, valuePosition)) != null) {
                errors.reportDuplicate(name, namePosition);
            }
            return;
        }
        if (required(attrs, TYPE_ATTR, element) == null) {
            return;
        }
        final DataType type = type(attrs, TYPE_ATTR);
        if (type == null) {
            return;
        }
        if (table.contains(name)) {
            errors.reportDuplicate(name, namePosition);
            return;
        }
        if (table instanceof ContainerNode && step != null) {
            final ItemRef item = ((ContainerNode) table).createItem(name, type);
            if (step.children == null) {
                step.children = new ArrayList();
            }
            step.children.add(new BindingSpec(item, namePosition, valuePosition));
        }
        else {
            table.declare(name, type);
        }
    }

    /** The content shared by the nodes that process a stream: {@code <local>}, {@code <field>}, {@code <sequence>} and {@code <program>} */
    private boolean parseContent(ParentAction task, ContainerNode node) throws LoadException {
        if (token == LOCAL_OPEN) {
            attributes();
            parseFieldsOrSequences(task, (SymbolTable) node, context);
            return true;
        }
        if (token == PROGRAM_OPEN) {
            final PositionedBinding element = current();
            attributes();
            empty();
            task.location = text(element);
            return true;
        }
        if (token == FIELD_OPEN) {
            parseItem(task, (SymbolTable) node);
            return true;
        }
        if (token == SEQUENCE_OPEN) {
            parseDeclaration(new StepDelegate(this, task), (SymbolTable) node);
            return true;
        }
        return false;
    }

    /** Reads the content of a node: {@code <local>} and {@code <program>} only */
    private void parseContentOnly(ParentAction task, ContainerNode node) throws LoadException {
        while (inElement()) {
            if (!parseContent(task, node)) {
                unexpected(LOCAL_OPEN, FIELD_OPEN, SEQUENCE_OPEN, PROGRAM_OPEN);
            }
        }
        close();
    }

    /**
     * The node {@code maker} makes for {@code element}, placed at the element; null, with the content
     * skipped, when the name (at {@code namePosition}) is taken ({@link FailureException}).
     */
    private <T extends app.workflow.NamedNode> T declareNode(Supplier<T> maker, String name, SourceSpan namePosition,
                                                             PositionedBinding element) throws LoadException {
        final T node;
        try {
            node = maker.get();
        }
        catch (FailureException ex) {
            errors.reportDuplicate(name, namePosition);
            skipContent();
            return null;
        }
        node.setSpan(position(element));
        return node;
    }

    /** {@code <map stream as>}: the fields of the stream, overridden and extended */
    private void parseMap() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (name == null || stream == null) {
            skipContent();
            return;
        }
        final EndNode node = declareNode(() -> scope.createFlowNode(name, element.location.start.first, null),
                                         name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }
        final MapNode task = new MapNode(node, stream, range(attrs, STREAM_ATTR));
        context.register(task);
        parseContentOnly(task, node);
    }

    /** {@code <filter stream as>} with {@code <pass when/>}: the tuples for which the condition holds */
    private void parseFilter() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (name == null || stream == null) {
            skipContent();
            return;
        }
        final BodyNode node = declareNode(() -> scope.createLoopNode(name, element.location.start.first, null),
                                          name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }

        SourceSpan condition = null;
        while (inElement() && token != LOCAL_OPEN && token != FIELD_OPEN && token != SEQUENCE_OPEN
               && token != PROGRAM_OPEN) {
            if (token == PASS_OPEN) {
                final PositionedBinding pass = current();
                final Map<XmlTagType, PositionedBinding> passAttrs = attributes(WHEN_ATTR);
                empty();
                if (required(passAttrs, WHEN_ATTR, pass) != null) {
                    condition = range(passAttrs, WHEN_ATTR);
                }
            }
            else {
                unexpected(PASS_OPEN, LOCAL_OPEN, PROGRAM_OPEN);
            }
        }
        final PostProcessedNode task = new PostProcessedNode(node, stream, range(attrs, STREAM_ATTR), condition);
        context.register(task);
        parseContentOnly(task, node);
    }

    /**
     * {@code <aggregate stream as>} with {@code <group by [maxgroups]/>}, an
     * optional {@code <window>} and an optional {@code <delete on/>} or
     * {@code <delete when/>}
     */
    private void parseAggregate() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (name == null || stream == null) {
            skipContent();
            return;
        }
        final ProcessorNode node = declareNode(() -> scope.createInputNode(name, element.location.start.first, null),
                                               name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }

        String groupBy = null;
        SourceSpan groupByPosition = null;
        OrderSpec window = null;
        Action delete = null;
        while (inElement() && token != LOCAL_OPEN && token != FIELD_OPEN && token != SEQUENCE_OPEN
               && token != PROGRAM_OPEN) {
            if (token == GROUP_OPEN) {
                final PositionedBinding group = current();
                final Map<XmlTagType, PositionedBinding> groupAttrs = attributes(BY_ATTR, MAXGROUPS_ATTR);
                empty();
                groupBy = required(groupAttrs, BY_ATTR, group);
                groupByPosition = range(groupAttrs, BY_ATTR);
                if (groupAttrs.containsKey(MAXGROUPS_ATTR)) {
                    node.setPriority(intValue(groupAttrs, MAXGROUPS_ATTR, 0));
                }
            }
            else if (token == WINDOW_OPEN) {
                window = parseWindow(null);
            }
            else if (token == DELETE_OPEN) {
                final PositionedBinding del = current();
                final Map<XmlTagType, PositionedBinding> deleteAttrs = attributes(ON_ATTR, WHEN_ATTR);
                empty();
                if (deleteAttrs.containsKey(ON_ATTR)) {
                    delete = new ResolveAction(value(deleteAttrs, ON_ATTR), range(deleteAttrs, ON_ATTR));
                }
                else if (deleteAttrs.containsKey(WHEN_ATTR)) {
                    delete = new SourceAction(range(deleteAttrs, WHEN_ATTR));
                }
                else {
                    errors.reportTag(ON_ATTR.getTagName(), TagKind.ATTR, position(del));
                }
            }
            else {
                unexpected(GROUP_OPEN, WINDOW_OPEN, DELETE_OPEN, LOCAL_OPEN, PROGRAM_OPEN);
            }
        }
        if (groupBy == null) {
            errors.reportTag(GROUP_OPEN.getTagName(), TagKind.OPEN_TAG, position(element));
            skipContent();
            return;
        }
        final SplitAction task = new SplitAction(node, stream, range(attrs, STREAM_ATTR), groupBy,
                                                 groupByPosition, window, delete);
        context.register(task);
        parseContentOnly(task, node);
    }

    /**
     * {@code <window [stream] count|time|limit [order] [by] [maxpartitions]/>}:
     * the last tuples by count or by time, or the first ones in an order
     */
    private OrderSpec parseWindow(String[] stream) throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, COUNT_ATTR, TIME_ATTR,
            LIMIT_ATTR, ORDER_ATTR, BY_ATTR, MAXPARTITIONS_ATTR);
        empty();
        if (stream != null) {
            stream[0] = required(attrs, STREAM_ATTR, element);
        }

        final OrderSpec spec;
        if (attrs.containsKey(COUNT_ATTR)) {
            spec = new OrderSpec(RepeatMode.COUNT);
            spec.offset = intValue(attrs, COUNT_ATTR, 0);
        }
        else if (attrs.containsKey(TIME_ATTR)) {
            spec = new OrderSpec(RepeatMode.TIME);
            spec.offset = duration(attrs, TIME_ATTR);
        }
        else if (attrs.containsKey(LIMIT_ATTR)) {
            spec = new OrderSpec(RepeatMode.LIMIT);
            spec.valueSpan = range(attrs, LIMIT_ATTR);
            if (attrs.containsKey(ORDER_ATTR)) {
                spec.orderKey = value(attrs, ORDER_ATTR);
                spec.orderSpan = range(attrs, ORDER_ATTR);
                spec.orderDirs = "ascending";
            }
        }
        else {
            errors.reportTag(COUNT_ATTR.getTagName(), TagKind.ATTR, position(element));
            return null;
        }
        if (attrs.containsKey(BY_ATTR)) {
            spec.sortKeys = value(attrs, BY_ATTR);
            spec.sortSpan = range(attrs, BY_ATTR);
            spec.limitValue = intValue(attrs, MAXPARTITIONS_ATTR, 0);
        }
        spec.endSpan = position(element);
        return spec;
    }

    /**
     * {@code <instruments>} with {@code <instrument name [id] [symbol] [session] [maxpricelevels]/>}:
     * the instruments the books can accept, keyed in the FAST feeds by their id or symbol and
     * trading session; each name is also a value of the schema
     */
    private void parseInstruments() throws LoadException {
        attributes();
        while (inElement()) {
            if (token != INSTRUMENT_OPEN) {
                unexpected(INSTRUMENT_OPEN);
                continue;
            }
            final PositionedBinding element = current();
            final Map<XmlTagType, PositionedBinding> attrs =
                attributes(NAME_ATTR, ID_ATTR, SYMBOL_ATTR, SESSION_ATTR, MAXPRICELEVELS_ATTR);
            empty();
            final String name = required(attrs, NAME_ATTR, element);
            if (name == null) {
                continue;
            }
            Long id = null;
            if (attrs.containsKey(ID_ATTR)) {
                try {
                    id = Long.valueOf(value(attrs, ID_ATTR));
                }
                catch (NumberFormatException ex) {
                    errors.reportTagValue(value(attrs, ID_ATTR), range(attrs, ID_ATTR));
                }
            }
            try {
                scope.createCallFrame(name, id, value(attrs, SYMBOL_ATTR), value(attrs, SESSION_ATTR),
                                      intValue(attrs, MAXPRICELEVELS_ATTR, 0)).setSpan(position(element));
            }
            catch (StateException | DuplicateEntryException ex) {
                errors.reportDuplicate(name, range(attrs, NAME_ATTR));
            }
        }
        close();
    }

    /**
     * {@code <book orders [trades] as>} with {@code <accept instruments/>} and {@code <field name type/>}:
     * the order book of the instruments listed, kept from an order stream
     */
    private void parseBook() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(ORDERS_ATTR, TRADES_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String orders = required(attrs, ORDERS_ATTR, element);
        if (name == null || orders == null) {
            skipContent();
            return;
        }
        final ExtendedNode node = declareNode(() -> scope.createOutputNode(name, element.location.start.first, null),
                                              name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }
        context.register(new PairedAction(node, orders, range(attrs, ORDERS_ATTR),
                                          value(attrs, TRADES_ATTR), range(attrs, TRADES_ATTR)));
        while (inElement()) {
            if (token == ACCEPT_OPEN) {
                final PositionedBinding accept = current();
                final Map<XmlTagType, PositionedBinding> acceptAttrs = attributes(INSTRUMENTS_ATTR);
                empty();
                final String instruments = required(acceptAttrs, INSTRUMENTS_ATTR, accept);
                for (String instrument : instruments == null ? new String[0] : commaPattern.split(instruments.trim())) {
                    final SourceSpan position = rangeIn(instruments, instrument, range(acceptAttrs, INSTRUMENTS_ATTR));
                    try {
                        node.addFrame(scope.getInstrument(instrument));
                    }
                    catch (ConfigException ex) {
                        errors.reportUnrecognized(instrument, position);
                    }
                    catch (DuplicateEntryException ex) {
                        errors.reportDuplicate(instrument, position);
                    }
                }
            }
            else if (token == FIELD_OPEN) {
                parseItem(null, node);
            }
            else {
                unexpected(ACCEPT_OPEN, FIELD_OPEN);
            }
        }
        close();
    }

    /** {@code <combine streams as>} with {@code <field name type/>}: the tuples of all the streams listed */
    private void parseCombine() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAMS_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String streams = required(attrs, STREAMS_ATTR, element);
        if (name == null || streams == null) {
            skipContent();
            return;
        }
        final ArrayNode node = declareNode(() -> scope.bindVariable(name, null),
                                           name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }
        context.register(new TokenListAction(node, streams, range(attrs, STREAMS_ATTR)));
        // the fields of the combined tuples: a prefix of the fields of each stream
        while (inElement()) {
            if (token == FIELD_OPEN) {
                parseItem(null, node);
            }
            else {
                unexpected(FIELD_OPEN);
            }
        }
        close();
    }

    /**
     * {@code <fork stream>} with {@code <when true as>} branches and an
     * optional {@code <else as>}: each tuple goes to the branches whose condition holds
     */
    private void parseFork() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (stream == null) {
            skipContent();
            return;
        }
        final SectionNode sink = scope.getDefaultScope();
        parseBranches((name, branch) -> scope.findProperty(name, branch.location.start.first),
                      (node, condition) -> new ListBinding(node, stream, range(attrs, STREAM_ATTR), sink, condition));
    }

    /**
     * {@code <case stream [value]>} with {@code <when true as/>} cases and an
     * optional {@code <else as/>}: the first case that holds names the value
     */
    private void parseCase() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, VALUE_ATTR);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (stream == null) {
            skipContent();
            return;
        }
        final PredicateNode target = scope.createFilter();
        final ValueSetter setter = new ValueSetter(target, range(attrs, VALUE_ATTR));
        parseBranches((name, branch) -> scope.createTerminal(name, branch.location.start.first),
                      (node, condition) -> new BindAction(node, stream, range(attrs, STREAM_ATTR), setter, condition));
    }

    /**
     * The {@code <when true as>} branches and the optional {@code <else as>} of a {@code <fork>} or a
     * {@code <case>}: each declares a node ({@code makeNode}) whose content a task reads ({@code makeTask},
     * given the position of the condition)
     */
    private <N extends app.workflow.NamedNode & ContainerNode> void parseBranches(
            BiFunction<String, PositionedBinding, N> makeNode, BiFunction<N, SourceSpan, ParentAction> makeTask)
            throws LoadException {
        while (inElement()) {
            if (token == WHEN_OPEN || token == ELSE_OPEN) {
                final boolean otherwise = token == ELSE_OPEN;
                final PositionedBinding branch = current();
                final Map<XmlTagType, PositionedBinding> branchAttrs = otherwise
                    ? attributes(AS_ATTR) : attributes(TRUE_ATTR, AS_ATTR);
                final String name = required(branchAttrs, AS_ATTR, branch);
                if (name == null || !otherwise && required(branchAttrs, TRUE_ATTR, branch) == null) {
                    skipContent();
                    continue;
                }
                final N node = declareNode(() -> makeNode.apply(name, branch), name, range(branchAttrs, AS_ATTR), branch);
                if (node == null) {
                    continue;
                }
                final ParentAction task = makeTask.apply(node, range(branchAttrs, TRUE_ATTR));
                context.register(task);
                parseContentOnly(task, node);
            }
            else {
                unexpected(WHEN_OPEN, ELSE_OPEN);
            }
        }
        close();
    }

    /**
     * {@code <repeat stream as>} that starts with {@code <while true/>} or
     * with {@code <foreach field in count/>}
     */
    private void parseRepeat() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (name == null || stream == null) {
            skipContent();
            return;
        }
        if (token != WHILE_OPEN && token != FOREACH_OPEN) {
            errors.reportTagGroup(element.location.start.first, TagKind.OPEN_TAG,
                                  new XmlTagType[] {WHILE_OPEN, FOREACH_OPEN}, position(element));
            skipContent();
            return;
        }
        final boolean loop = token == WHILE_OPEN;
        final PositionedBinding head = current();
        final Map<XmlTagType, PositionedBinding> headAttrs = loop ? attributes(TRUE_ATTR)
                                                           : attributes(FIELD_ATTR, IN_ATTR, COUNT_ATTR);
        empty();

        final MapNode task;
        final ContainerNode node;
        try {
            if (loop) {
                if (required(headAttrs, TRUE_ATTR, head) == null) {
                    skipContent();
                    return;
                }
                final Node2 repeat = scope.createSwitchNode(name, element.location.start.first, null);
                task = new ListedNode(repeat, stream, range(attrs, STREAM_ATTR), range(headAttrs, TRUE_ATTR));
                node = repeat;
            }
            else {
                final String field = required(headAttrs, FIELD_ATTR, head);
                final String in = required(headAttrs, IN_ATTR, head);
                final String count = required(headAttrs, COUNT_ATTR, head);
                if (field == null || in == null || count == null) {
                    skipContent();
                    return;
                }
                final KeyNode repeat = scope.createRepeatNode(name, element.location.start.first, null);
                task = new FieldNode(repeat, stream, range(attrs, STREAM_ATTR), field,
                                     range(headAttrs, FIELD_ATTR), in, range(headAttrs, IN_ATTR), count,
                                     range(headAttrs, COUNT_ATTR));
                node = repeat;
            }
        }
        catch (FailureException ex) {
            errors.reportDuplicate(name, range(attrs, AS_ATTR));
            skipContent();
            return;
        }
        ((FlowElement) node).setSpan(position(element));
        context.register(task);
        parseContentOnly(task, node);
    }

    /** {@code <timer period as>} with an optional {@code <timestamp field/>} */
    private void parseTimer() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(PERIOD_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        if (name == null || required(attrs, PERIOD_ATTR, element) == null) {
            skipContent();
            return;
        }
        final ScalarVariable timer;
        try {
            timer = scope.findSection(name);
        }
        catch (FailureException ex) {
            errors.reportDuplicate(name, range(attrs, AS_ATTR));
            skipContent();
            return;
        }
        timer.setSpan(position(element));
        final long period = duration(attrs, PERIOD_ATTR);
        if (period > 0) {
            timer.setValue(period);
            // a timer of the schema repeats with its period
            timer.setSet(true);
        }
        else if (period == 0) {
            errors.reportTagValue(value(attrs, PERIOD_ATTR), range(attrs, PERIOD_ATTR));
        }
        while (inElement()) {
            if (token == TIMESTAMP_OPEN) {
                final PositionedBinding stamp = current();
                final Map<XmlTagType, PositionedBinding> stampAttrs = attributes(FIELD_ATTR);
                empty();
                final String field = required(stampAttrs, FIELD_ATTR, stamp);
                if (field != null) {
                    if (!timer.getValues().isEmpty()) {
                        errors.reportDuplicate(field, range(stampAttrs, FIELD_ATTR));
                    }
                    else {
                        timer.addVariable(field, DataType.TIMESTAMP_TYPE);
                    }
                }
            }
            else {
                unexpected(TIMESTAMP_OPEN);
            }
        }
        close();
    }

    /**
     * {@code <output stream to [message]/>}: the tuples of the stream are sent by the adapter; to a FIX
     * or TWIME adapter as the message of that name (the output's element name), with its fields as tags
     */
    private void parseOutput() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, TO_ATTR, MESSAGE_ATTR);
        empty();
        final String stream = required(attrs, STREAM_ATTR, element);
        final String to = required(attrs, TO_ATTR, element);
        if (stream == null || to == null) {
            return;
        }
        final Session session;
        try {
            session = scope.loadDocument(to);
        }
        catch (ValidationException ex) {
            errors.reportUnknownAdapter(to, range(attrs, TO_ATTR));
            return;
        }
        final Module module = scope.getDocumentLink(session);
        module.setSpan(position(element));
        module.setDescription(value(attrs, MESSAGE_ATTR));
        session.addEventSink(module);
        context.register(new ListNode(module, stream, range(attrs, STREAM_ATTR)));
    }

    /**
     * {@code <enrich stream as>} with {@code <with stream when/>}: each tuple
     * of the stream with the tuple of the other one for which the condition holds
     */
    private void parseEnrich() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAM_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String stream = required(attrs, STREAM_ATTR, element);
        if (name == null || stream == null) {
            skipContent();
            return;
        }
        if (token != WITH_OPEN) {
            errors.reportTag(WITH_OPEN.getTagName(), TagKind.OPEN_TAG, position(element));
            skipContent();
            return;
        }
        final PositionedBinding with = current();
        final Map<XmlTagType, PositionedBinding> withAttrs = attributes(STREAM_ATTR, WHEN_ATTR);
        empty();
        final String other = required(withAttrs, STREAM_ATTR, with);
        if (other == null || required(withAttrs, WHEN_ATTR, with) == null) {
            skipContent();
            return;
        }
        final Connection node = declareNode(() -> scope.createBranchNode(name, element.location.start.first, null),
                                            name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }
        final TransactionAction task = new TransactionAction(node, stream, range(attrs, STREAM_ATTR), other,
                                                             range(withAttrs, STREAM_ATTR), range(withAttrs, WHEN_ATTR));
        context.register(task);
        parseContentOnly(task, node);
    }

    /**
     * {@code <join streams on as>}: the pairs of tuples of two streams for
     * which the condition holds, each stream kept in its {@code <window>}
     */
    private void parseJoin() throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(STREAMS_ATTR, ON_ATTR, AS_ATTR);
        final String name = required(attrs, AS_ATTR, element);
        final String streams = required(attrs, STREAMS_ATTR, element);
        final String on = required(attrs, ON_ATTR, element);
        if (name == null || streams == null || on == null) {
            skipContent();
            return;
        }
        final String[] clauses = commaPattern.split(streams.trim());
        if (clauses.length != 2) {
            errors.reportTagValue(streams, range(attrs, STREAMS_ATTR));
            skipContent();
            return;
        }
        final TaskNode node = declareNode(() -> scope.createTaskNode(name, element.location.start.first, null),
                                          name, range(attrs, AS_ATTR), element);
        if (node == null) {
            return;
        }

        OrderSpec before = null;
        OrderSpec after = null;
        while (inElement() && token != LOCAL_OPEN && token != FIELD_OPEN && token != SEQUENCE_OPEN
               && token != PROGRAM_OPEN) {
            if (token == WINDOW_OPEN) {
                final String[] stream = new String[1];
                final SourceSpan position = tag.start.second;
                final OrderSpec window = parseWindow(stream);
                if (stream[0] == null) {
                    continue;
                }
                if (stream[0].equals(clauses[0]) && before == null) {
                    before = window;
                }
                else if (stream[0].equals(clauses[1]) && after == null) {
                    after = window;
                }
                else {
                    errors.reportTagValue(stream[0], position);
                }
            }
            else {
                unexpected(WINDOW_OPEN, LOCAL_OPEN, PROGRAM_OPEN);
            }
        }
        final SplitNode task = new SplitNode(node, streams.trim(), range(attrs, STREAMS_ATTR),
                                             range(attrs, ON_ATTR), before, after);
        context.register(task);
        parseContentOnly(task, node);
    }

    ////////////////////////////////////////////////////////////////
    //                        The adapters                        //
    ////////////////////////////////////////////////////////////////

    /** {@code <adapters>}: the sessions of the appliance */
    private void parseAdapters() throws LoadException {
        attributes();
        while (inElement()) {
            if (token == FIX_OPEN || token == FAST_OPEN || token == TWIME_OPEN || token == CSV_OPEN
                || token == BIN_OPEN || token == PCIE_OPEN) {
                parseAdapter();
            }
            else {
                unexpected(FIX_OPEN, FAST_OPEN, TWIME_OPEN, CSV_OPEN, BIN_OPEN, PCIE_OPEN);
            }
        }
        close();
    }

    /**
     * An adapter: {@code <fix>}, {@code <fast>}, {@code <twime>}, {@code <csv>},
     * {@code <bin>} or {@code <pcie>}, with its connection ({@code <initiate>},
     * {@code <accept>} or {@code <multicast>} elements) and its callbacks
     */
    private void parseAdapter() throws LoadException {
        final XmlTagType kind = token;
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(NAME_ATTR, VERSION_ATTR, VENUE_ATTR,
            MARKET_ATTR, CUSTOMREPOSITORY_ATTR, TEMPLATES_ATTR, MESSAGESCHEMA_ATTR, SESSION_ATTR, DELIMETER_ATTR, ID_ATTR);
        final String name = required(attrs, NAME_ATTR, element);
        if (name == null) {
            skipContent();
            return;
        }

        DefaultSessionConfig config = null;
        DefaultSessionConfig peer = null;
        final Targets targets = new Targets();
        final List<Object[]> fields = new ArrayList<>();
        final List<Object[]> header = new ArrayList<>();
        int heartbeat = 0;
        int keepAlive = 0;
        while (inElement()) {
            if (token == INITIATE_OPEN || token == ACCEPT_OPEN) {
                final SessionRole role = token == INITIATE_OPEN ? SessionRole.INITIATOR : SessionRole.ACCEPTOR;
                final String connectionName = tag.start.first;
                final SourceSpan connectionPosition = tag.start.second;
                final DefaultSessionConfig connection = parseConnection(role, Transport.TCP);
                if (config == null) {
                    config = connection;
                }
                else {
                    errors.reportDuplicate(connectionName, connectionPosition);
                }
            }
            else if (token == MULTICAST_OPEN) {
                final Endpoint endpoint = parseEndpoint(true, true);
                if (config == null) {
                    config = new DefaultSessionConfig(SessionRole.ACCEPTOR, MediaType.ETHERNET_UTP, Transport.UDP);
                }
                if (endpoint != null) {
                    config.addEndpoint(endpoint);
                }
            }
            else if (token == FAILOVER_OPEN) {
                peer = parseFailover();
            }
            else if (token == CALLBACKS_OPEN) {
                parseCallbacks(targets);
            }
            else if (token == HEARTBEAT_OPEN || token == KEEPALIVE_OPEN) {
                final boolean keep = token == KEEPALIVE_OPEN;
                final PositionedBinding interval = current();
                final Map<XmlTagType, PositionedBinding> intervalAttrs = attributes(INTERVAL_ATTR);
                empty();
                if (required(intervalAttrs, INTERVAL_ATTR, interval) != null) {
                    if (keep) {
                        keepAlive = intValue(intervalAttrs, INTERVAL_ATTR, 0);
                    }
                    else {
                        heartbeat = intValue(intervalAttrs, INTERVAL_ATTR, 0);
                    }
                }
            }
            else if ((token == SENDER_OPEN || token == TARGET_OPEN) && kind == FIX_OPEN) {
                final String field = token == SENDER_OPEN ? "SenderCompID" : "TargetCompID";
                final PositionedBinding party = current();
                final Map<XmlTagType, PositionedBinding> partyAttrs = attributes(COMPID_ATTR);
                empty();
                if (required(partyAttrs, COMPID_ATTR, party) != null) {
                    header.add(new Object[] {field, value(partyAttrs, COMPID_ATTR), range(partyAttrs, COMPID_ATTR)});
                }
            }
            else if (token == FIELD_OPEN && kind == CSV_OPEN) {
                final PositionedBinding field = current();
                final Map<XmlTagType, PositionedBinding> fieldAttrs = attributes(NAME_ATTR, TYPE_ATTR, VALUE_ATTR);
                empty();
                if (required(fieldAttrs, TYPE_ATTR, field) != null) {
                    final DataType type = type(fieldAttrs, TYPE_ATTR);
                    if (type != null) {
                        fields.add(new Object[] {value(fieldAttrs, NAME_ATTR), type, value(fieldAttrs, VALUE_ATTR),
                                                 range(fieldAttrs, NAME_ATTR)});
                    }
                }
            }
            else {
                unexpected(INITIATE_OPEN, ACCEPT_OPEN, MULTICAST_OPEN, FAILOVER_OPEN, CALLBACKS_OPEN,
                           HEARTBEAT_OPEN, KEEPALIVE_OPEN, SENDER_OPEN, TARGET_OPEN, FIELD_OPEN);
            }
        }
        close();

        if (config == null && kind != PCIE_OPEN) {
            errors.reportTagGroup(element.location.start.first, TagKind.OPEN_TAG,
                                  new XmlTagType[] {INITIATE_OPEN, ACCEPT_OPEN, MULTICAST_OPEN}, position(element));
            return;
        }

        final Session session;
        switch (kind) {
            case FIX_OPEN: {
                final DictionaryView dictionary = readDictionary(attrs, element);
                if (dictionary == null) {
                    return;
                }
                final URI repository = uri(attrs, CUSTOMREPOSITORY_ATTR);
                final Config settings = new Config(repository == null ? null : new File(repository),
                                                   dictionary.getVersion(), dictionary);
                for (Object[] field : header) {
                    try {
                        settings.addField(new Pair(dictionary.getFieldByName((String) field[0]), field[1]));
                    }
                    catch (UnknownFieldException ex) {
                        errors.reportUnknownField((String) field[0], dictionary.getVersion(), (SourceSpan) field[2]);
                    }
                }
                final FixSession fix = new FixSession(name, config, settings, dictionary);
                fix.setHeartbeatInterval(heartbeat);
                session = fix;
                break;
            }
            case FAST_OPEN: {
                final URI templates = uri(attrs, TEMPLATES_ATTR);
                final FastSession fast = new FastSession(name, config, templates, readTemplates(templates, attrs));
                if (attrs.containsKey(VENUE_ATTR)) {
                    final Exchange venue = Exchange.fromCode(value(attrs, VENUE_ATTR));
                    if (venue == null) {
                        errors.reportTagValue(value(attrs, VENUE_ATTR), range(attrs, VENUE_ATTR));
                    }
                    fast.setConnectionListener(venue);
                }
                if (attrs.containsKey(MARKET_ATTR)) {
                    final AssetClass market = AssetClass.fromLabel(value(attrs, MARKET_ATTR));
                    if (market == null) {
                        errors.reportTagValue(value(attrs, MARKET_ATTR), range(attrs, MARKET_ATTR));
                    }
                    fast.setSessionListener(market);
                }
                fast.setPeerConfig(peer);
                session = fast;
                break;
            }
            case TWIME_OPEN: {
                final URI messageSchema = uri(attrs, MESSAGESCHEMA_ATTR);
                final TwimeSession twime = new TwimeSession(name, config, messageSchema,
                                                            readMessageSchema(messageSchema, attrs));
                twime.setSessionId(value(attrs, SESSION_ATTR));
                twime.setKeepAliveInterval(keepAlive);
                session = twime;
                break;
            }
            case CSV_OPEN: {
                final CsvSession csv = new CsvSession(name, config);
                csv.setLabel(value(attrs, DELIMETER_ATTR));
                for (Object[] field : fields) {
                    try {
                        csv.addEntry((String) field[0], (DataType) field[1], (String) field[2]);
                    }
                    catch (DuplicateChildException ex) {
                        errors.reportDuplicate((String) field[0], (SourceSpan) field[3]);
                    }
                }
                session = csv;
                break;
            }
            case BIN_OPEN:
                session = new BinarySession(name, config);
                break;
            default:
                session = new NullSession(name);
                break;
        }

        // the id of the adapter, which no other adapter may have
        final int id = intValue(attrs, ID_ATTR, 0);
        if (id < 0) {
            errors.reportTagValue(value(attrs, ID_ATTR), range(attrs, ID_ATTR));
        }
        else if (attrs.containsKey(ID_ATTR)) {
            ((AbstractSession) session).setId(id);
        }
        try {
            scope.attachDocument(session);
        }
        catch (ConfigException2 ex) {
            errors.reportDuplicateAdapter(name, range(attrs, NAME_ATTR));
            return;
        }
        catch (IndexException ex) {
            errors.reportDuplicateKey(value(attrs, ID_ATTR), range(attrs, ID_ATTR));
            return;
        }
        try {
            targets.openNode = source(targets.openName);
            targets.closeNode = source(targets.closeName);
            targets.valueNode = source(targets.valueName);
        }
        catch (FailureException ex) {
            errors.reportDuplicate(ex.getMessage(), position(element));
            return;
        }
        targets.accept(session);
    }

    /** The source node a callback sends to, created on first use */
    private app.workflow.SourceNode source(String name) throws FailureException {
        if (name == null) {
            return null;
        }
        final FlowElement element;
        try {
            element = scope.findElement(name);
        }
        catch (ErrorDetailException ex) {
            return scope.createSource(name);
        }
        if (element instanceof app.workflow.SourceNode) {
            return (app.workflow.SourceNode) element;
        }
        throw new FailureException(name);
    }

    /**
     * {@code <initiate ip port [vlan]/>} (the appliance connects) or
     * {@code <accept port [ip] [vlan]/>} (the appliance listens)
     */
    private DefaultSessionConfig parseConnection(SessionRole role, Transport transport) throws LoadException {
        final DefaultSessionConfig config = new DefaultSessionConfig(role, MediaType.ETHERNET_UTP, transport);
        final Endpoint primary = parseEndpoint(false, role == SessionRole.INITIATOR);
        if (primary != null) {
            config.addEndpoint(primary);
        }
        return config;
    }

    /** {@code <failover>}: the second feed of a market data adapter, as {@code <multicast>} elements */
    private DefaultSessionConfig parseFailover() throws LoadException {
        attributes();
        final DefaultSessionConfig config = new DefaultSessionConfig(SessionRole.ACCEPTOR, MediaType.ETHERNET_UTP,
                                                                     Transport.UDP);
        while (inElement()) {
            if (token == MULTICAST_OPEN) {
                final Endpoint endpoint = parseEndpoint(true, true);
                if (endpoint != null) {
                    config.addEndpoint(endpoint);
                }
            }
            else {
                unexpected(MULTICAST_OPEN);
            }
        }
        close();
        return config;
    }

    /**
     * The address of a connection: {@code ip}, {@code port} and {@code vlan};
     * of a multicast group also the {@code source} addresses, as {@code <source ip/>}.
     */
    private Endpoint parseEndpoint(boolean multicast, boolean remote) throws LoadException {
        final PositionedBinding element = current();
        final Map<XmlTagType, PositionedBinding> attrs = attributes(IP_ATTR, PORT_ATTR, VLAN_ATTR);
        final List<InetAddress> sources = new ArrayList<>();
        while (inElement()) {
            if (multicast && token == SOURCE_OPEN) {
                final PositionedBinding source = current();
                final Map<XmlTagType, PositionedBinding> sourceAttrs = attributes(IP_ATTR);
                empty();
                if (required(sourceAttrs, IP_ATTR, source) != null) {
                    final InetAddress address = address(sourceAttrs);
                    if (address != null) {
                        sources.add(address);
                    }
                }
            }
            else {
                unexpected(SOURCE_OPEN);
            }
        }
        close();

        if (required(attrs, PORT_ATTR, element) == null
            || remote && required(attrs, IP_ATTR, element) == null) {
            return null;
        }
        final int port = intValue(attrs, PORT_ATTR, -1);
        if (port < 0 || port > 65535) {
            errors.reportTagValue(value(attrs, PORT_ATTR), range(attrs, PORT_ATTR));
            return null;
        }
        final InetAddress address = attrs.containsKey(IP_ATTR) ? address(attrs) : null;
        if (attrs.containsKey(IP_ATTR) && address == null) {
            return null;
        }

        final Endpoint endpoint;
        if (multicast) {
            final AddressGroup group = new AddressGroup(address);
            for (InetAddress source : sources) {
                group.addAddress(source);
            }
            endpoint = new Endpoint(port);
            endpoint.setAddressGroup(group);
        }
        else {
            endpoint = new Endpoint(address, port);
        }
        if (attrs.containsKey(VLAN_ATTR)) {
            final int vlan = intValue(attrs, VLAN_ATTR, -1);
            if (vlan < 0 || vlan > 4095) {
                errors.reportTagValue(value(attrs, VLAN_ATTR), range(attrs, VLAN_ATTR));
            }
            else {
                endpoint.setSequence(vlan);
            }
        }
        return endpoint;
    }

    private InetAddress address(Map<XmlTagType, PositionedBinding> attrs) {
        try {
            return InetAddress.getByName(value(attrs, IP_ATTR));
        }
        catch (UnknownHostException ex) {
            errors.reportTagValue(value(attrs, IP_ATTR), range(attrs, IP_ATTR));
            return null;
        }
    }

    /** {@code <callbacks connect disconnect value/>}: the nodes told of the adapter's events */
    private void parseCallbacks(Targets targets) throws LoadException {
        final Map<XmlTagType, PositionedBinding> attrs = attributes(CONNECT_ATTR, DISCONNECT_ATTR, VALUE_ATTR);
        empty();
        targets.openName = value(attrs, CONNECT_ATTR);
        targets.closeName = value(attrs, DISCONNECT_ATTR);
        targets.valueName = value(attrs, VALUE_ATTR);
    }

    /** The file named by an attribute, relative to the file being read */
    private URI uri(Map<XmlTagType, PositionedBinding> attrs, XmlTagType type) {
        final String value = value(attrs, type);
        if (value == null) {
            return null;
        }
        File file = new File(value);
        if (!file.isAbsolute()) {
            file = new File(currentFile.getAbsoluteFile().getParentFile(), value);
        }
        return file.toURI();
    }

    /**
     * The dictionary of a FIX adapter: the fields and messages of its
     * {@code version}, extended by the {@code customrepository} if one is given.
     */
    private DictionaryView readDictionary(Map<XmlTagType, PositionedBinding> attrs, PositionedBinding element) {
        final String beginString = required(attrs, VERSION_ATTR, element);
        if (beginString == null) {
            return null;
        }
        final FixVersion version;
        try {
            version = FixVersion.fromBeginString(beginString);
        }
        catch (UnknownVersionException ex) {
            errors.reportTagValue(beginString, range(attrs, VERSION_ATTR));
            return null;
        }
        DictionaryView dictionary = new DataDictionary(version, DataDictionary.standard(version));
        final URI repository = uri(attrs, CUSTOMREPOSITORY_ATTR);
        if (repository != null) {
            try (InputStream stream = new FileInputStream(new File(repository))) {
                final DictionaryView custom = dictionary.load(stream);
                if (custom == null) {
                    errors.reportUri(version.getBeginString(), repository, range(attrs, CUSTOMREPOSITORY_ATTR));
                    return null;
                }
                dictionary = custom;
            }
            catch (IOException ex) {
                errors.reportUri(CUSTOMREPOSITORY_ATTR.getTagName(), repository, range(attrs, CUSTOMREPOSITORY_ATTR));
                return null;
            }
            catch (DictionaryException ex) {
                errors.reportUriAt(String.valueOf(ex.getMessage()), repository, range(attrs, CUSTOMREPOSITORY_ATTR));
                return null;
            }
        }
        return dictionary;
    }

    /**
     * The templates of a FAST adapter, read from its {@code templates} file;
     * null when it has none, or when the file cannot be read (reported).
     */
    private Codec readTemplates(URI templates, Map<XmlTagType, PositionedBinding> attrs) {
        if (templates == null) {
            return null;
        }
        try (InputStream stream = new FileInputStream(new File(templates))) {
            return Codec.load(stream);
        }
        catch (IOException ex) {
            errors.reportUri(TEMPLATES_ATTR.getTagName(), templates, range(attrs, TEMPLATES_ATTR));
        }
        catch (FastException | IllegalArgumentException ex) {
            errors.reportUriAt(String.valueOf(ex.getMessage()), templates, range(attrs, TEMPLATES_ATTR));
        }
        return null;
    }

    /**
     * The SBE message schema of a TWIME adapter, read from its {@code messageschema}
     * file; null when it has none, or when the file cannot be read (reported).
     */
    private TemplateSet readMessageSchema(URI schema, Map<XmlTagType, PositionedBinding> attrs) {
        if (schema == null) {
            return null;
        }
        try (InputStream stream = new FileInputStream(new File(schema))) {
            return TemplateSetLoader.load(stream);
        }
        catch (IOException ex) {
            errors.reportUri(MESSAGESCHEMA_ATTR.getTagName(), schema, range(attrs, MESSAGESCHEMA_ATTR));
        }
        catch (Exception ex) {
            errors.reportUriAt(String.valueOf(ex.getMessage()), schema, range(attrs, MESSAGESCHEMA_ATTR));
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////
    //               Helpers of the rendering tasks               //
    ////////////////////////////////////////////////////////////////

    /**
     * Finds the node a task refers to, rendering it first when it has not
     * been rendered; an unknown name is reported and gives null.
     */
    private static FlowElement findElement(String name, SourceSpan position, ParseContext ctx)
        throws LoadException
    {
        final FlowElement element;
        try {
            element = ctx.owner.findElement(name.trim());
        }
        catch (ErrorDetailException ex) {
            ctx.errors.unknownElement(name, position);
            return null;
        }
        final BaseNode2 task = ctx.templates.get(element);
        if (task != null) {
            ctx.render(element, task);
        }
        return element;
    }

    /**
     * Gives the node named to the listener, then the name it is referred to by.
     */
    static void runWithSpan(String name, SourceSpan position, ParseContext ctx, Listener listener)
        throws LoadException
    {
        final FlowElement element = findElement(name, position, ctx);
        if (element != null) {
            listener.onValue(element);
            listener.onText(name.trim());
        }
    }

    /**
     * Gives the node named to the listener.
     */
    static void resolveReference(String name, SourceSpan position, ParseContext ctx, Listener listener)
        throws LoadException
    {
        final FlowElement element = findElement(name, position, ctx);
        if (element != null) {
            listener.onValue(element);
        }
    }

    /** The range of one name of a comma separated list */
    private static SourceSpan rangeIn(String list, String name, SourceSpan position) {
        final int index = list.indexOf(name);
        if (index < 0 || position == null) {
            return position;
        }
        return position.withRange(position.start + index, position.start + index + name.length());
    }

    static void reportUnknownFieldRef(FieldReferenceException ex, String list, SourceSpan position,
            ParseContext ctx)
    {
        ctx.errors.reportUnknownField(ex.getScope(), ex.getField(), rangeIn(list, ex.getField(), position));
    }

    static void reportDuplicateName(DuplicateChildException ex, String list, SourceSpan position,
            ParseContext ctx)
    {
        ctx.errors.reportDuplicate(ex.getMessage(), rangeIn(list, ex.getMessage(), position));
    }

    /** A condition must be of type boolean */
    static void checkValue(Expression expression, ParseContext ctx) {
        if (expression != null && !expression.isComposite()) {
            ctx.errors.reportOperands(expression.getType(), DataType.BOOLEAN_TYPE, expression.getSpan());
        }
    }

    /** Without a value to match, a case holds a condition, which must be of type boolean */
    static void reportUnfilledValue(Expression expression, ParseContext ctx) {
        checkValue(expression, ctx);
    }

    /** A value declared by a step takes the range of its declaration */
    static void registerValue(SchemaParser owner, LoopValue value, ParseContext ctx) {
        if (owner.declaration != null) {
            value.setSpan(owner.declaration);
        }
    }

    /** Reads the elements of a sequence into its record */
    static void finishHolder(SchemaParser owner, ExpressionHolder holder, ParseContext ctx) throws LoadException {
        final Step step = new StepAdapter(owner);
        while (owner.inElement()) {
            if (owner.token == FIELD_OPEN || owner.token == SEQUENCE_OPEN) {
                owner.parseDeclaration(step, holder);
            }
            else {
                owner.unexpected(FIELD_OPEN, SEQUENCE_OPEN);
            }
        }
        owner.close();
    }
}
