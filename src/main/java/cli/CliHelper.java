/*
 * Command-line support shared by the launchers: option definitions, argument parsing, checks on
 * file and address arguments, and console output. parseArguments turns the raw arguments into a
 * CommandLine. The getters then read that CommandLine and end the JVM through System.exit when a
 * required value is missing or a named file does not exist. All text goes through appendSafely to
 * the stdout and stderr streams captured at class load. Exit codes are -1 for missing arguments or
 * files, 1 for exitWithError and 3 for an invalid license.
 */
package cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import cmdline.ConfigurationException;
import org.apache.commons.cli.HelpFormatter;
import cmdline.LicenseException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import cmdline.SchemaException;
import cmdline.UsageException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;

public class CliHelper {
    /**
     * These Option objects are static and shared, so the settings made in the static block below
     * apply to every Options set that includes them.
     */
    public static final Option applianceOption = new Option("appliance", true, "Examplon host address and port");
    public static final Option adaptersOption = new Option("adapters", true, "path to adapters configuration file");
    public static final Option bindOption = new Option("bind", true, "local port to bind to");

    public static final Option versionOption = new Option("version", false, "print product version and exit");
    public static final Option licenseOption = new Option("license", true, "path to the license key");

    static {
        applianceOption.setArgName("host[:port]");
        adaptersOption.setArgName("path");
        bindOption.setArgName("port");
        licenseOption.setArgName("path");
        // Because the license option is required, DefaultParser throws a ParseException for any
        // Options set containing it when -license is absent, and parseArguments turns that into a
        // UsageException.
        licenseOption.setRequired(true);
    }

    /**
     * The streams are captured once at class initialisation, so a later System.setOut or
     * System.setErr does not redirect output written through these fields.
     */
    private static final PrintStream stdout = System.out;
    private static final PrintStream stderr = System.err;

    /**
     * Writes "Error: ", the text and a newline to stderr as three appends; any write failure is
     * ignored.
     */
    public static void printError(String text) {
        appendSafely("Error: ", stderr);
        appendSafely(text, stderr);
        appendSafely("\n", stderr);
    }

    public static void exit(int code) {
        System.exit(code);
    }

    /**
     * A null file ends the process with -1 and prints nothing. A missing file prints the type with
     * its first letter upper-cased, so "adapters configuration" gives "Adapters configuration file
     * /abs/path not found". fileType must be non-empty, because charAt(0) is called on it.
     */
    public static void checkFileExists(File file, String fileType) {
        if(file == null) {
            System.exit(-1);
            return;
        }
        if(!file.exists()) {
            String fileTypeUC = Character.toUpperCase(fileType.charAt(0)) + fileType.substring(1);
            printError(fileTypeUC + " file " + file.getAbsolutePath() + " not found");
            exit(-1);
        }
    }

    public static void exitWithError(String text) {
        printError(text);
        exit(1);
    }

    /**
     * Both lines go to stdout, and they are flushed before exiting so they are not lost.
     */
    public static void exitInvalidLicense() {
        printLine("FATAL: Your license is invalid.");
        printLine("FATAL: Please contact Examplon Corp. to obtain a valid license.");
        flushOut();
        exit(3);
    }

    /**
     * Returns null when -adapters is absent; when it is given but the file is missing, the process
     * exits instead of returning.
     */
    public static File getAdaptersFile(CommandLine cli) {
        final File adaptersFile;
        if(cli.hasOption(adaptersOption.getOpt())) {
            adaptersFile = new File(cli.getOptionValue(adaptersOption.getOpt()));
            checkFileExists(adaptersFile, "adapters configuration");
        } else {
            adaptersFile = null;
        }
        return adaptersFile;
    }

    /**
     * Returns null only when the value is absent and not required; if it is absent and required,
     * the process exits with -1.
     */
    public static String getApplianceAddress(CommandLine cli, boolean required) {
        String applianceAddress = cli.getOptionValue(applianceOption.getOpt());
        if(applianceAddress == null && required) {
            printError("Examplon address is required");
            exit(-1);
        }
        return applianceAddress;
    }

    /**
     * Splits at the first colon, so "db.local:8443" gives host "db.local" and port 8443, while
     * "db.local" gets defaultPort. A non-numeric port throws NumberFormatException, and a port
     * outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException.
     */
    public static InetSocketAddress getApplianceSocketAddress(CommandLine cli, boolean required, int defaultPort) {
        String applianceAddress = getApplianceAddress(cli, required);
        if(applianceAddress == null)
            return null;

        String hostName = applianceAddress;
        int port = 0;

        final int colonIndex = applianceAddress.indexOf(':');
        if(colonIndex >= 0) { // host and port
            port = Integer.parseInt(applianceAddress.substring(colonIndex + 1));
            hostName = applianceAddress.substring(0, colonIndex);
        } else { // only host
            port = defaultPort;
        }

        return new InetSocketAddress(hostName, port);
    }

    /**
     * Only the first positional argument is used and any further ones are ignored; if there are
     * none, the process exits with -1 after printing the message.
     */
    public static File getRequiredFile(CommandLine cli, String fileType) {
        File file;
        String[] args = cli.getArgs();
        if(args.length == 0) {
            printError("No " + fileType + " specified.");
            System.exit(-1);
        }
        file = new File(args[0]);
        checkFileExists(file, fileType);
        return file;
    }

    public static String formatProductTitle(String edition) {
        // The version comes from the jar manifest's Implementation-Version; when it is
        // unavailable, getImplementationVersion returns null and the title ends in "null".
        return "Examplon " + edition + " " + CliHelper.class.getPackage().getImplementationVersion();
    }

    public static File getSchemaFile(CommandLine cli) {
        return getRequiredFile(cli, "schema definition");
    }

    /**
     * The parser's message is printed to stderr before being wrapped, so callers catching
     * UsageException need not print it again.
     */
    public static CommandLine parseArguments(Options options, String[] args)
            throws ConfigurationException, UsageException, LicenseException, SchemaException {
        CommandLine cli;
        try {
            cli = new DefaultParser().parse(options, args);
        } catch(ParseException e) {
            printError(e.getMessage());
            throw new UsageException(e);
        }
        return cli;
    }

    /**
     * PrintStream records its own errors rather than throwing, so the catch only matters for other
     * Appendable targets.
     */
    private static void appendSafely(String text, Appendable out) {
        try {
            out.append(text);
        } catch(IOException e) {
            // ignored
        }
    }

    public static void printHeader(String edition, String fragment) {
        printLine(formatProductTitle(edition));
        final Calendar current = Calendar.getInstance(Locale.forLanguageTag("en"));
        printLine("(c) John Doe & Jane Roe, 2014-" + current.get(Calendar.YEAR) + ".");
        printOut("http://www.examplon.example");
        if(fragment != null) {
            printOut("/#!" + fragment);
        }
        newLine();
    }

    private static void flushOut() {
        System.out.flush();
    }

    /**
     * Help is 120 columns wide, with 3 spaces of left padding and 5 before descriptions. The
     * PrintWriter is flushed but not closed, so stdout stays usable.
     */
    private static void printUsageBody(String command, Options options, String suffix) {
        PrintWriter writer = new PrintWriter(stdout);
        HelpFormatter formatter = new HelpFormatter();
        formatter.setSyntaxPrefix("Usage: ");
        formatter.printHelp(writer, 120, command, "where OPTION... include:", options, 3, 5, suffix);
        writer.flush();
    }

    /**
     * Builds a syntax line such as "java -jar tool.jar OPTION... schema.xsd"; when arguments is
     * null, nothing is added after OPTION....
     */
    public static void printUsage(String command, String arguments, Options options, String suffix) {
        String cmd = "java -jar " + command + " OPTION...";
        if(arguments != null)
            cmd += " " + arguments;
        printUsageBody(cmd, options, suffix);
    }

    public static void newLine() {
        printOut("\n");
    }

    public static void printLine(String text) {
        printOut(text);
        newLine();
    }

    public static void printOut(String text) {
        appendSafely(text, stdout);
    }

    /**
     * The blank line and the flush make the warnings visible before any later output.
     */
    public static void printExpiredWarning() {
        printLine("WARNING: Your license has expired.");
        printLine("WARNING: Examplon Emulator can operate without valid license. Examplon cannot.");
        printLine("WARNING: Please contact Examplon Corp. to obtain a valid license.");
        newLine();
        flushOut();
    }

}
