package cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.junit.jupiter.api.Test;

import cmdline.UsageException;

class CliHelperTest {

    private static Options options() {
        Options options = new Options();
        options.addOption(CliHelper.applianceOption);
        options.addOption(CliHelper.licenseOption);
        return options;
    }

    // what it prints on the way is checked through the program itself, in configtool.StartTest
    @Test
    void badOptionThrowsUsage() {
        UsageException e = assertThrows(UsageException.class,
                () -> CliHelper.parseArguments(options(), new String[] {"-license", "key", "-bogus"}));
        assertEquals("Unrecognized option: -bogus", e.getMessage());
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
