/*
 * Static fields for the parsed command-line values, namely the appliance address, files and ports,
 * on top of the base class.
 */
package cli;

import java.io.File;
import java.net.InetSocketAddress;

public class CliSettings extends base.CliBase {
    private static InetSocketAddress applianceAddress;
    private static File adaptersFile;
    private static File licenseFile;
    private static File schemaFile;

    private static int bindPort;

    private static int appliancePort;
}
