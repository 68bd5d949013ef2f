package configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1 and J2: the program started as users start it, in a JVM of its own since main exits. */
class StartTest {

    private static final class Run {
        int exit;
        String out;
    }

    private static Run run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "configtool.Configurator"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Run run = new Run();
        run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.exit = process.waitFor();
        return run;
    }

    @Test
    void badOptionPrintsUsage() throws Exception {
        Run run = run("-bogus");
        assertEquals(255, run.exit);
        assertTrue(run.out.contains("Error: Unrecognized option: -bogus"), run.out);
        assertTrue(run.out.contains("Usage: java -jar streambox-config.jar OPTION... SCHEMA"), run.out);
    }

    @Test
    void missingSchema(@TempDir Path dir) throws Exception {
        Run none = run("-license", "key");
        assertEquals(255, none.exit);
        assertTrue(none.out.contains("Error: No schema definition specified."), none.out);

        Run absent = run("-license", "key", dir.resolve("absent.xml").toString());
        assertEquals(255, absent.exit);
        assertTrue(absent.out.contains("Error: Schema definition file " + dir.resolve("absent.xml") + " not found"), absent.out);
    }

    @Test
    void invalidLicenceEndsTheRun(@TempDir Path dir) throws Exception {
        Path key = Files.writeString(dir.resolve("key.txt"), "# no key here\n");
        Path schema = Files.writeString(dir.resolve("schema.xml"), "<schema name=\"s\"/>\n");
        Run run = run("-license", key.toString(), "-appliance", "127.0.0.1", schema.toString());
        assertEquals(3, run.exit);
        assertTrue(run.out.contains("FATAL: Your license is invalid.\nFATAL: Please contact Examplon Corp. to obtain a valid license."), run.out);
    }
}
