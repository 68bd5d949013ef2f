package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.codec.FontData;
import app.codec.MessageDumper;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.TerminalNode;
import app.workflow.ValueSource;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;
import expr.Symbol;

/**
 * A FIX session lowered by ProgramBuilder with the standard dictionary of its version and a custom
 * repository: a handler for each session message of the counterparty, the messages the session sends,
 * and the application message an output names.
 */
class FixSessionTest {

    @Test
    void fixSessionIsLoweredIntoItsHandlers() throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("fix-schema.xml"),
                                                                           file("fix-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);

        // Logon, Logout; SequenceReset, ResendRequest, TestRequest fused with the map each one feeds
        for (String msgType : List.of("A", "5", "4$loggedOn", "2$loggedOn", "1$loggedOn")) {
            assertInstanceOf(TerminalNode.class, host.findElement("broker$" + msgType), msgType);
        }
        assertEquals(List.of("BeginString", "SendingTime", "MsgSeqNum", "HeartBtInt"),
                     ((ValueSource) host.findElement("broker$A$in")).getSymbols().stream()
                         .map(s -> ((Symbol) s).getName()).toList());

        // the timer's Heartbeat and the Heartbeat answering a TestRequest, with the header's tags
        String header = "fixMessage('8=FIX.4.4\u0001', '35=0\u000149=SBOX\u000156=BROKER\u0001', '34=', ";
        String heartbeat = ((LinkedFlowNode) host.findElement("broker$heartbeat")).body().toString();
        assertTrue(heartbeat.contains(header) && heartbeat.contains("'52=', "), heartbeat);
        String reply = ((LinkedFlowNode) host.findElement("broker$1$loggedOn")).body().toString();
        assertTrue(reply.contains(header) && reply.contains("'112=', broker$1$in.TestReqID"), reply);

        // the output's ExecutionReport (35=8) with the stream's fields as its tags
        String report = ((LinkedFlowNode) host.findElement("fills$output")).body().toString();
        assertTrue(report.contains("'35=8\u000149=SBOX\u000156=BROKER\u0001', ")
                   && report.contains("'37=', string(20)(fills.OrderID), '\u0001', '32=', string(20)(fills.LastQty)"), report);
    }

    /**
     * The session goes through the backend (its FIX messages, timestamps as text, string casts) into a
     * configuration whose FIX tables -print fix lists: the session's own header tag and the fields of
     * the messages it reads, TestRequest's TestReqID among them.
     */
    @Test
    void fixSessionIsBuiltAndItsFixTablesPrinted() throws Exception {
        FontData data = Configurator.buildConfiguration(file("fix-schema.xml"), file("fix-adapters.xml"), 21761, null);
        StringBuilder print = new StringBuilder();
        MessageDumper.dumpTo(data, false, false, false, true, false, print);
        assertTrue(print.toString().startsWith("FIX field #") && print.indexOf("             tag : 8\n") >= 0, print.toString());
        assertTrue(print.indexOf("             tag : 112\n  msg type index : 5\n        msg type : 49 (1)\n") >= 0,
                   print.toString());
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
