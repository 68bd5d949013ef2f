package cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cmdline.UsageException;

class CliHelperTest {

    private static final PrintStream originalErr = System.err;
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    // CliHelper keeps the System.err it finds when it is loaded: capture it before
    @BeforeAll
    static void captureErr() {
        System.setErr(new PrintStream(err, true));
    }

    @AfterAll
    static void restoreErr() {
        System.setErr(originalErr);
    }

    private static Options options() {
        Options options = new Options();
        options.addOption(CliHelper.applianceOption);
        options.addOption(CliHelper.licenseOption);
        return options;
    }

    @Test
    void badOptionPrintsErrorAndThrowsUsage() {
        assertThrows(UsageException.class,
                () -> CliHelper.parseArguments(options(), new String[] {"-license", "key", "-bogus"}));
        assertTrue(err.toString().contains("Error: Unrecognized option: -bogus"), err.toString());
    }

    @Test
    void applianceAddressWithAndWithoutPort() throws Exception {
        CommandLine withPort = CliHelper.parseArguments(options(),
                new String[] {"-license", "key", "-appliance", "127.0.0.1:1234", "schema.xml"});
        assertEquals(new InetSocketAddress("127.0.0.1", 1234), CliHelper.getApplianceSocketAddress(withPort, true, 21761));

        CommandLine withoutPort = CliHelper.parseArguments(options(),
                new String[] {"-license", "key", "-appliance", "127.0.0.1", "schema.xml"});
        assertEquals(new InetSocketAddress("127.0.0.1", 21761), CliHelper.getApplianceSocketAddress(withoutPort, true, 21761));
    }
}
