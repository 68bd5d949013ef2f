package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.workflow.BodyNode;
import app.workflow.ContainerNode;
import app.workflow.FlowHost;
import app.workflow.FlowItemNode;
import app.workflow.KeyNode;
import app.workflow.Named;
import app.workflow.ValueSource;
import configtool.Configurator;
import diagnostics.ConsoleReporter;
import errors.LoadException;
import expr.Expression;
import expr.Symbol;
import fix.dictionary.DictionaryView;
import session2.Endpoint;
import session2.FixSession;
import session2.Session;
import types.DataType;

/**
 * Schema and adapters files read as Configurator.buildConfiguration reads them: SchemaParser with a
 * MessageReporter over a ConsoleReporter. The problems are taken from what the console prints, as
 * "file:line:column message" (the column from the carets under the source line).
 */
class SchemaParserTest {

    private static final Pattern HEADER = Pattern.compile("\\d+\\. ERROR in (\\S+) \\(at line (\\d+)\\)");

    private final List<String> problems = new ArrayList<>();

    @Test
    void schemaNodesAreBuiltAndLinked() throws Exception {
        FlowHost host = parse("small-schema.xml", "small-adapters.xml");
        assertEquals(List.of(), problems);

        ValueSource quotes = (ValueSource) host.findElement("quotes");
        assertEquals("feed", quotes.getSourceRef().name());
        assertEquals(List.of("price", "qty", "legs"), names(quotes.getSymbols()));

        BodyNode big = (BodyNode) host.findElement("big");
        assertSame(quotes, big.getParentNode());
        assertSame(DataType.BOOLEAN_TYPE, big.getCondition().getType());

        // a field directly in the map, its value naming a field of the stream as quotes.price
        ContainerNode priced = (ContainerNode) host.findElement("priced");
        assertEquals("int64", priced.item("twice").getExpression().getType().getName());

        // the <when> branch is an item of the fork's section, the <else> branch its default
        FlowItemNode high = (FlowItemNode) host.findElement("high");
        FlowItemNode low = (FlowItemNode) host.findElement("low");
        assertEquals(List.of(high), high.getSection().getItems());
        assertSame(low, high.getSection().getDefaultItem());
        assertSame(high.getSection(), low.getSection());

        // <foreach field in count>: the sequence and the field that counts it
        KeyNode perLeg = (KeyNode) host.findElement("perLeg");
        assertEquals("legs", perLeg.getCollection().getName());
        assertEquals("qty", perLeg.getItemSymbol().getName());

        assertSame(high, quotes.getSourceRef().getEventSinks().get(0).getStream());
    }

    @Test
    void adaptersBecomeSessionsWithTheirEndpoints() throws Exception {
        FlowHost host = parse("small-schema.xml", "small-adapters.xml");

        List<Session> sessions = host.getSessions();
        assertEquals(List.of("feed", "md"), names(sessions));
        Endpoint accept = sessions.get(0).getEndpoint();
        assertEquals(7000, accept.getPort());
        assertEquals(12, accept.getSequence()); // the VLAN
        Endpoint multicast = sessions.get(1).getEndpoint();
        assertEquals(InetAddress.getByName("239.1.2.3"), multicast.getAddressGroup().getPrimary());
        assertEquals(5000, multicast.getPort());
        assertEquals(10, multicast.getSequence());
        assertEquals(List.of(host.findElement("quotes")), sessions.get(0).getMessageSinks());
    }

    @Test
    void unknownTagAndAttributeAreReportedWhereTheyStand() {
        assertThrows(LoadException.class, () -> parse("unknown-tag.xml", "small-adapters.xml"));
        assertEquals(List.of("unknown-tag.xml:2:34 Unknown attribute 'colour'",
                             "unknown-tag.xml:4:5 Unknown element <volume>"), problems);
    }

    @Test
    void unknownFieldReferencesAreReportedAtTheName() {
        assertThrows(LoadException.class, () -> parse("unknown-field.xml", "small-adapters.xml"));
        assertEquals(List.of("unknown-field.xml:6:23 quotes has no field 'volume'",
                             "unknown-field.xml:9:24 quotes has no field 'volume'"), problems);
    }

    @Test
    void expressionSyntaxErrorIsReportedAtTheToken() {
        assertThrows(LoadException.class, () -> parse("syntax-error.xml", "small-adapters.xml"));
        assertEquals(List.of("syntax-error.xml:6:26 Syntax error: unexpected ')'"), problems);
    }

    @Test
    void fixCustomRepositoryExtendsTheSessionDictionary() throws Exception {
        FlowHost host = parse("fix-schema.xml", "fix-adapters.xml");
        assertEquals(List.of(), problems);

        FixSession orders = (FixSession) host.getSessions().get(0);
        DictionaryView dictionary = orders.getFieldRegistry();
        assertEquals("QuoteTick", dictionary.getMessageByType("U1").getName());
        assertEquals(5001, dictionary.getFieldByName("TickPrice").tag());
        assertSame(orders, ((ValueSource) host.findElement("ticks")).getSourceRef());
    }

    @Test
    void customRepositoryWithoutTheVersionIsReported() {
        assertThrows(LoadException.class, () -> parse("fix-schema.xml", "fix-adapters-42.xml"));
        assertEquals(List.of("fix-adapters-42.xml:2:58 Cannot read FIX.4.2 from " + file("fix-custom.xml").toURI(),
                             "fix-schema.xml:2:16 Unknown adapter 'orders'"), problems);
    }

    @Test
    void serializedSchemaReadsBackToTheSameNodes(@TempDir Path dir) throws Exception {
        FlowHost host = parse("roundtrip-schema.xml", "small-adapters.xml");
        Path written = Files.writeString(dir.resolve("written.xml"), host.toString());
        FlowHost again = parse(written.toFile(), file("small-adapters.xml"));
        assertEquals(List.of(), problems);
        assertEquals(kinds(host), kinds(again));
    }

    @Test
    void adaptersOfTheSameIdAreReported() {
        assertThrows(LoadException.class, () -> parse("small-schema.xml", "id-adapters.xml"));
        assertEquals(List.of("id-adapters.xml:5:26 Duplicate key '7'"), problems);
    }

    @Test
    void selectorIsTheMessageFilterOfTheInput() throws Exception {
        FlowHost host = parse("selector-schema.xml", "small-adapters.xml");
        assertEquals(List.of(), problems);
        Expression condition = ((ValueSource) host.findElement("updates")).getFilter().getFields();
        assertEquals("updates.MsgSeqNum > 0/*0x0*/", condition.toString());
    }

    @Test
    void fieldTagFindsTheTemplateFieldUnderAnotherName() throws Exception {
        // without the tag the build reports "Unknown field 'Seq' in MDIncRefresh of adapter 'quotes'"
        assertNotNull(Configurator.buildConfiguration(file("tag-schema.xml"), new File("examples/adapters.xml"),
                                                      21761, null));
    }

    private FlowHost parse(String schema, String adapters) throws Exception {
        return parse(file(schema), file(adapters));
    }

    private FlowHost parse(File schema, File adapters) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MessageReporter reporter = new MessageReporter(new ConsoleReporter());
            return new SchemaParser(new BitLayout()).parseSchemaFiles(schema, adapters, reporter);
        }
        finally {
            System.setErr(err);
            readProblems(printed.toString(StandardCharsets.UTF_8));
        }
    }

    /** Each report: the header with file and line, the source line without its indent, the carets, the text. */
    private void readProblems(String printed) throws Exception {
        String[] lines = printed.split("\n");
        for (int i = 0; i < lines.length; ++i) {
            Matcher header = HEADER.matcher(lines[i]);
            if (header.matches()) {
                Path path = Path.of(new URI(header.group(1)));
                int line = Integer.parseInt(header.group(2));
                String source = Files.readAllLines(path).get(line - 1);
                int indent = source.length() - source.stripLeading().length();
                int column = indent + lines[i + 2].indexOf('^');
                problems.add(path.getFileName() + ":" + line + ":" + column + " " + lines[i + 3]);
            }
        }
    }

    private File file(String name) {
        try {
            return new File(getClass().getResource(name).toURI());
        }
        catch (Exception ex) {
            throw new AssertionError(name, ex);
        }
    }

    /** Each node of the host as its name and kind */
    private static List<String> kinds(FlowHost host) {
        List<String> kinds = new ArrayList<>();
        for (Object node : host.getElements()) {
            kinds.add(((Named) node).name() + " " + node.getClass().getSimpleName());
        }
        return kinds;
    }

    private static List<String> names(List<?> named) {
        List<String> names = new ArrayList<>();
        for (Object o : named) {
            names.add(o instanceof Symbol ? ((Symbol) o).getName() : ((Named) o).name());
        }
        return names;
    }
}
