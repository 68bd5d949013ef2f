package logging;

import java.io.PrintStream;

/**
 * Writes log records to the standard error stream, one line each: the level, the logger's name
 * and the parts of the message joined, then the throwable, if any.
 */
public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void info(Object... parts) {
        log("INFO", null, parts);
    }

    public void info(Throwable t, Object... parts) {
        log("INFO", t, parts);
    }

    public void warn(Object... parts) {
        log("WARNING", null, parts);
    }

    public void error(Throwable t, Object... parts) {
        log("ERROR", t, parts);
    }

    private void log(String level, Throwable t, Object[] parts) {
        StringBuilder line = new StringBuilder(level).append(" [").append(name).append("]: ");
        for (Object part : parts)
            line.append(part);
        if (t != null)
            line.append(": ").append(t);
        PrintStream err = System.err;
        err.println(line);
        err.flush();
    }
}
