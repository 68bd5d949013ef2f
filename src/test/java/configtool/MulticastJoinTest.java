package configtool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.FontData;
import app.netif.InterfaceFinder;
import session2.EncodingType;
import session2.Session;

/** J7: the example's FAST feed "quotes" joins its multicast group 239.195.1.1 in VLAN 12, as main does. */
class MulticastJoinTest {

    /** Without an interface of VLAN 12 the group is not joined: the warning main prints. */
    @Test
    void warnsWhenNoInterfaceOfTheVlanExists() throws Exception {
        assumeTrue(InterfaceFinder.findInterface(12) == null, "this host has an interface of VLAN 12");
        PrintStream console = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, UTF_8));
        List channels;
        try {
            channels = Join.join();
        } finally {
            System.setErr(console);
        }
        assertNull(channels);
        assertTrue(err.toString(UTF_8).contains("WARNING [Configurator]: Cannot find network interface in the VLAN 12"
                + " to join the multicast group /239.195.1.1\n"), err.toString(UTF_8));
    }

    /**
     * A network namespace of the test's own with a veth pair, one end named for VLAN 12 with a
     * namespace address: a JVM started in the namespace joins the group on that end.
     */
    @Test
    void joinsTheGroupOnTheInterfaceOfTheVlan() throws Exception {
        String ns = "streambox-j7-" + ProcessHandle.current().pid();
        assumeTrue(ip("netns", "add", ns) == 0, "ip netns is not permitted");
        try {
            assertEquals(0, ip("-n", ns, "link", "add", "veth12", "type", "veth", "peer", "name", "peer"));
            assertEquals(0, ip("-n", ns, "addr", "add", "10.12.0.1/24", "dev", "veth12"));
            assertEquals(0, ip("-n", ns, "link", "set", "peer", "up"));
            assertEquals(0, ip("-n", ns, "link", "set", "veth12", "up"));
            Process child = new ProcessBuilder("ip", "netns", "exec", ns,
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), Join.class.getName())
                    .redirectErrorStream(true).start();
            String out = new String(child.getInputStream().readAllBytes(), UTF_8);
            assertEquals(0, child.waitFor(), out);
            assertTrue(out.contains("INFO [Configurator]: Joining the multicast group /239.195.1.1 in the VLAN 12"
                    + " for adapter quotes on interface veth12\n"), out);
            assertTrue(out.contains("joined 1\n"), out);
        } finally {
            ip("netns", "delete", ns);
        }
    }

    private static int ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        return process.waitFor();
    }

    /** Builds the example and joins the groups of its FAST sessions, as main does; prints how many it joined. */
    static final class Join {
        public static void main(String[] args) throws Exception {
            List channels = join();
            System.out.println("joined " + (channels == null ? 0 : channels.size()));
        }

        static List join() throws Exception {
            FontData data = Configurator.buildConfiguration(
                    new File("examples/schema.xml"), new File("examples/adapters.xml"), 21761, null);
            List channels = null;
            for (Session session : data.getDirectory().getSessions()) {
                if (session.getFormat() == EncodingType.FAST) {
                    channels = Configurator.joinMulticastGroups(channels, session, session.getConfig());
                }
            }
            return channels;
        }
    }
}
