/*
 * Builds a configuration from a schema file, an adapters file and a license key, then uploads it
 * to an appliance over a socket connection. Before uploading, it can print the encoded bytes as
 * hex, dump chosen sections through MessageDumper, or write testbench lines. Each of these encodes
 * the same FontData into its own sink. It then joins multicast groups for the endpoints of FAST
 * sessions and keeps the channels open through the upload and any log capture. The static options
 * table is shared by argument parsing and the usage text.
 */
package configtool;

import app.workflow.FlowHost;

import session2.AddressGroup;
import session2.Endpoint;
import session2.EncodingType;
import session2.FastSession;
import session2.Session;
import session2.SessionConfig;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.CommandLine;
import cmdline.UsageException;

import app.netif.InterfaceFinder;
import app.net.SocketIo;

import app.codec.BitLayout;
import codec.BufferUtil;
import app.codec.EncodedPair;
import app.codec.FontData;
import app.codec.FontException;
import app.codec.FrameEncoder;
import app.codec.MessageDumper;
import app.codec.TemplateCompiler;

import app.diagnostics.MessageReporter;
import app.render.SchemaParser;

import cli.CliHelper;
import cli.ErrorMessages;

import diagnostics.ConsoleReporter;

import errors.LoadException;

import logging.ColoringBase;
import logging.Logger;

import marketdata.LicenseKey;

import com.soldanex.config.fpga.log.LogCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.channels.DatagramChannel;
import java.nio.channels.MulticastChannel;
import java.util.ArrayList;
import java.util.List;

public class Configurator {
	
	/**
	 * Filled once by the static block and read by both main and printUsage.
	 */
	private static final Options options;
	
	
	static {
		options = new Options ();
		
		Option applianceOpt = (Option) CliHelper.applianceOption.clone();
    options.addOption(applianceOpt);
    options.addOption(CliHelper.adaptersOption);   
    options.addOption(CliHelper.licenseOption);
    
    Option o = new Option("dump", false, "dump configuration one byte per line");
   	// The print value is a flag string; main turns each dump section on by the letters it
   	// contains, or turns on all of them for the value all.
   	Option o2 = new Option("print", true, "print generated configuration instead of uploading it to StreamBox");
   	o2.setArgName("flags");
   	// The value must parse as an integer; VerilogWriter writes only frames whose first byte equals
   	// it.
   	Option o3 = new Option("testbench", true, "print generated configuration in FPGA Testbench format");
   	o3.setArgName("configuration type/ID");
		options.addOption(o);
		options.addOption(o2);
		options.addOption(o3);		
		
	}	
										 	
	private static Logger log = Logger.getLogger(ColoringBase.LEVEL);									 	
 														 					 																 
 	/**
 	 * Opens one bound DatagramChannel per multicast endpoint in config and adds it to channels,
 	 * creating the list on first use. The same list is passed back in for the next config, so it
 	 * grows across calls. It stays null if nothing was joined and it came in null.
 	 */
 	protected static List joinMulticastGroups (List channels, Session session, SessionConfig config)
 	throws IOException {

		for (Endpoint endpoint : config.getEndpoints()) {
			// Sequence 0 is skipped; any other sequence is the VLAN number used to look up the
			// local interface.
			if (endpoint.getSequence() == 0)
				continue;
			
			AddressGroup addresses = endpoint.getAddressGroup();
			if (addresses != null) {
				List sources = addresses.getAddresses();
				// Only endpoints whose primary address is multicast get a channel; unicast groups
				// are passed over.
				if (addresses.getPrimary().isMulticastAddress()) {

					NetworkInterface nif = InterfaceFinder.findInterface(endpoint.getSequence());
					if (nif == null)
					{
						log.warn ("Cannot find network interface in the VLAN ", endpoint.getSequence(), 
								" to join the multicast group ", addresses.getPrimary());
								continue;
					}
					
					log.info("Joining the multicast group ", addresses.getPrimary(),
							" in the VLAN ", endpoint.getSequence(), " for adapter ", session.name(),
							" on interface ", nif.getName());
					
					// SO_REUSEADDR is set before bind so several channels can bind the same port
					// when endpoints share one.
					DatagramChannel ch = DatagramChannel.open(StandardProtocolFamily.INET);
					ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
					
					try {						
						ch.bind (new InetSocketAddress (endpoint.getPort()));
						// Choose first source for SSM
						if (sources.isEmpty())
							ch.join(addresses.getPrimary(), nif);
						else
							ch.join(addresses.getPrimary(), nif, (InetAddress) sources.get(0));

						if (channels == null)
							channels = new ArrayList();
						
						channels.add (ch);
					} catch (IOException ieo) {
						log.info (ieo, "Failed to join the multicast group ", addresses.getPrimary());
					}
				}
			}
		}
		
		return channels;
 			
 	}
 														 					 																 
 	
	public static void main(String[] args) throws IOException {
		CliHelper.printHeader("Configurator", null);
		CliHelper.printLine ("\n");

		CommandLine argz = null;
		try {
			argz = CliHelper.parseArguments(options, args);		
		} catch (UsageException ue) {
			// On a usage error, printUsage prints the option list and calls CliHelper.exit(-1).
			printUsage();
		}    						
		File schemaFile = CliHelper.getSchemaFile(argz);
		File adapterFile = CliHelper.getAdaptersFile(argz);

		File keyFile = new File(argz.getOptionValue(CliHelper.licenseOption.getOpt()));
		CliHelper.checkFileExists(keyFile, "license key");
		LicenseKey license = new LicenseKey(new FileInputStream(keyFile));
		// An invalid license ends the run; an expired one only prints a warning and the build goes
		// on.
		if (!license.isValid()) {
			CliHelper.exitInvalidLicense();
		} else if (license.isExpired()) {
			CliHelper.printExpiredWarning();
		}    		

		InetSocketAddress socketAddress = CliHelper.getApplianceSocketAddress(argz, true, 21761);
		FontData data = buildConfiguration(schemaFile, adapterFile, socketAddress.getPort(), license);
		
		// The dump, print and testbench outputs are independent and can be combined, and none of
		// them skips the upload below.
		if (argz.hasOption("dump")) {
			try (HexDumpSink dump = new HexDumpSink(System.out)) {
				FrameEncoder.create(dump).encode(data);
			}
		}
		
		if (argz.hasOption("print")) {
			String tokens = argz.getOptionValue("print");
			boolean all = tokens.equals("all");
			// Example: the value sc turns on the first and third sections only, and all turns on
			// every section; the fourth needs the substring fix.
			MessageDumper.dump(data, tokens.indexOf('s') != -1 || all, tokens.indexOf('p') != -1 || all, tokens.indexOf('c') != -1 || all, tokens.indexOf("fix") != -1 || all, tokens.indexOf('t') != -1 || all);	            		
		}
		
		if (argz.hasOption("testbench")) {
			
			String typeStr = argz.getOptionValue("testbench");
			try {  
				// A non-integer value exits with an error; the header pads the value to three
				// characters, so 20 prints as Config  20.
				int configType = Integer.valueOf(typeStr);			
				try (VerilogWriter dump = new VerilogWriter(System.out, configType);) {
					FrameEncoder encoder = FrameEncoder.create(dump);
					System.out.println("========= Config " + String.format("%3s",  typeStr) + " =========");
					encoder.encode(data);
				}
			} catch (NumberFormatException e) {
				CliHelper.exitWithError("Invalid configuration type: " + typeStr);
			}
		}
		 
		
		// Join multicast groups for network interfaces available to JVM
		
		List channels = null;		
		// Only FAST sessions join groups: first for their own config, then for the peer config
		// when there is one.
		for (Session session : data.getDirectory().getSessions()) {
			if (session.getFormat() == EncodingType.FAST) {
				channels = joinMulticastGroups(channels, session, session.getConfig());
				SessionConfig peer = ((FastSession) session).getPeerConfig();
				if (peer != null)
					channels = joinMulticastGroups(channels, session, peer);
			}
		}		

		try (SocketIo ogmUp = BufferUtil.createConnection(0, socketAddress, null)) {
			// A fatal encoded result is logged and ends the run with -1 before the success message
			// is printed.
			EncodedPair encodedPair = sendConfiguration(data, ogmUp);
			if (LogCapture.isFatal(encodedPair)) {
				LogCapture.logRecord(encodedPair);
				System.exit(-1);
			}
			CliHelper.printLine("StreamBox at " + socketAddress +" has been sucessfully configured for schema "+CliHelper.getSchemaFile(argz));

			// With a cache, the tool waits for log capture to finish while the connection stays
			// open.
			if (data.getCache() != null) {
				LogCapture captureLog = new LogCapture(ogmUp, data.getCache());
				captureLog.start();
				captureLog.awaitCapture();
			}
		} catch (Throwable th) {
			// Any failure in the upload or the capture prints the error text and calls
			// CliHelper.exit(-1).
			CliHelper.printError("Failed to configure StreamBox at "+socketAddress+" for schema "+CliHelper.getSchemaFile(argz)+": "+ ErrorMessages.getErrorMessage(th));
			CliHelper.exit(-1);
		}
		
		// Group memberships are dropped only here, after the upload; close errors are ignored.
		if (channels != null)
			for (Object o : channels) {
				try {
					((MulticastChannel) o).close();
				} catch (IOException ie) {}
			}

	}
	
	
	/**
	 * Parses the schema and adapters into a FlowHost, then compiles it under the license with the
	 * given level as the compiler's first argument. Problems go to a MessageReporter backed by a
	 * ConsoleReporter. A LoadException or FontException prints the console summary and calls
	 * CliHelper.exit(1).
	 */
	public static FontData buildConfiguration(File schemaFile, File adaptersFile, int verbosityLevel, LicenseKey license) throws IOException {
		
		SchemaParser parser = new SchemaParser(new BitLayout());
		ConsoleReporter console = new ConsoleReporter();
		MessageReporter reporter = new MessageReporter(console);		
		
		try {
			FlowHost host = parser.parseSchemaFiles(schemaFile, adaptersFile, reporter);		
			return (new TemplateCompiler(license)).compile(verbosityLevel, host, null, reporter);
		} catch(LoadException le) {
			console.printSummary();
			CliHelper.exit(1);
			return null;
		} catch (FontException fe) {
			console.printSummary();
			CliHelper.exit(1);
			return null;
		} finally {
			// Runs even after a successful compile, so any reported error still prints the summary
			// and exits with 1 instead of returning the result.
			if (console.getErrorCount() > 0) {
				console.printSummary();
				CliHelper.exit(1);		
			} 			
		}			   		
	}
	
	
	private static void printUsage() {
		CliHelper.printUsage("streambox-config.jar", "SCHEMA", options, null);		
		CliHelper.exit(-1);
	}
	

	/**
	 * The encoder is closed by try-with-resources after encoding, and its result is returned for
	 * the fatal check in main.
	 */
	private static EncodedPair sendConfiguration(FontData font, SocketIo io) throws IOException {				
		try (FrameEncoder encoder = FrameEncoder.create(io)) {
			return encoder.encode(font);
		}
	}
	
}
