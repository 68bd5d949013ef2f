package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.TerminalNode;
import app.workflow.ValueSource;
import codegen.ProgramBuilder;
import diagnostics.ConsoleReporter;
import expr.Symbol;

/**
 * A FIX session lowered by ProgramBuilder with nothing but the standard dictionary of its version:
 * a handler for each session message of the counterparty, and the messages the session sends.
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
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
