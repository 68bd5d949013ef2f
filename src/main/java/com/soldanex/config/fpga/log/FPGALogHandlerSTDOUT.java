/*
 * Writes each message as a timestamp prefix followed by its text. FATAL and ERROR go to standard
 * error; INFO and DEBUG go to standard output. Subclasses can override either print step.
 */
package com.soldanex.config.fpga.log;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FPGALogHandlerSTDOUT
implements IFPGALogHandler {
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm.ss.SSS: ");

    @Override
    public void logMessage(FPGALogLevel level, long nanoTime, String text) {
        switch (level) {
            case FATAL: 
            case ERROR: {
                this.printMessage(System.err, nanoTime, text);
                break;
            }
            case INFO: 
            case DEBUG: {
                this.printMessage(System.out, nanoTime, text);
            }
        }
    }

    protected void printMessage(PrintStream stream, long nanoTime, String text) {
        PrintStream printStream = stream;
        // Locking the stream keeps one message's timestamp and text together when several threads
        // log at once.
        synchronized (printStream) {
            this.printTimestamp(stream, nanoTime);
            this.printText(stream, text);
            stream.flush();
        }
    }

    protected void printText(PrintStream stream, String text) {
        stream.println(text);
    }

    protected void printTimestamp(PrintStream stream, long nanoTime) {
        // Converts nanoseconds to milliseconds for DateFormat, which formats a Number as epoch
        // millis; 1,500,000,000 ns gives 1500 ms.
        stream.print(timestampFormat.format(nanoTime / 1000000L));
    }
}
