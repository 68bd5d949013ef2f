/*
 * Turns a binary stream of log records into text messages for an output handler. The constructor
 * compiles each template string into a MessageFormatter, keyed by the template map's key. Each
 * record is read as a header long, then a timestamp long, then a payload. Fatal headers go
 * straight to the handler as a system error message. For other headers, the matching formatter
 * reads the payload, and the low four bits of the header pick the level. start() runs the read
 * loop on a daemon thread, and awaitCapture() waits for that thread to end.
 */
package com.soldanex.config.fpga.log;

import app.codec.EncodedPair;
import app.codec.Messages;
import collections.CopyableList;
import collections.ObjectArrayList;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import logging.Logger;
import app.net.SocketIo;
import types.DataType;

public class LogCapture
implements Runnable {
    private static final FieldFormatter booleanFormatter = new BooleanFormatter();
    private static final FieldFormatter longFormatter = new LongFormatter();
    private static final FieldFormatter doubleFormatter = new DoubleFormatter();
    private static final FieldFormatter decimalFormatter = new DecimalFormatter(DataType.MONEY_TYPE.scale());
    private static final FieldFormatter charFormatter = new CharFormatter();
    private static final FieldFormatter dateFormatter = new DateFormatter();
    static final Logger logger = Logger.getLogger("LogCapture");
    /**
     * Filled lazily by getDefaultHandler and shared by every instance that is built without an
     * explicit handler.
     */
    private static IFPGALogHandler defaultHandler = null;
    private final IFPGALogHandler outputHandler;
    private final LogReader reader;
    private final Map formatters;
    /**
     * Reused for every message and cleared before each format, so one instance must be read by a
     * single thread.
     */
    private final StringBuilder messageBuilder = new StringBuilder(4096);
    private Thread captureThread;

    /**
     * Looks in order at the cached handler, then a class named by the system property, then the
     * stdout handler. If the named class cannot be instantiated, the error is logged and the
     * stdout fallback is used.
     */
    private static IFPGALogHandler getDefaultHandler() {
        if (defaultHandler != null) {
            return defaultHandler;
        }
        String handlerClassName = System.getProperty("com.soldanex.fpga.log.handler", null);
        if (handlerClassName != null) {
            try {
                defaultHandler = (IFPGALogHandler)Class.forName(handlerClassName).newInstance();
                return defaultHandler;
            }
            catch (ReflectiveOperationException e) {
                logger.error(e, new Object[]{"Failed to instantiate FPGA log handler ", handlerClassName});
            }
        }
        FPGALogHandlerSTDOUT handler = new FPGALogHandlerSTDOUT();
        logger.info("Default FPGA log handler ", handler.getClass().getName(), " instantiated");
        defaultHandler = handler;
        return defaultHandler;
    }

    public static boolean isFatal(EncodedPair pair) {
        return LogCapture.isFatalHeader(pair.first);
    }

    private static boolean isFatalHeader(long header) {
        // The low four bits hold the level, so a header of 0x24 masks to 4 and counts as fatal.
        return (header & 15L) == 4L;
    }

    /**
     * Callers must pass a fatal pair. Its second value is the timestamp and its first, the header,
     * doubles as the error code.
     */
    public static void logRecord(EncodedPair pair) {
        assert (LogCapture.isFatal(pair));
        LogCapture.logFatal(LogCapture.getDefaultHandler(), pair.second, pair.first);
    }

    public static void logFatal(IFPGALogHandler handler, long l, long errorCode) {
        handler.logMessage(FPGALogLevel.FATAL, l, "FATAL: " + Messages.systemErrorMessage(errorCode));
    }

    public LogCapture(SocketIo channel, IFPGALogHandler handler, Map texts) {
        this(new BufferedLogReader(channel, texts), handler, texts);
    }

    public LogCapture(SocketIo channel, Map texts) {
        this(channel, LogCapture.getDefaultHandler(), texts);
    }

    /**
     * Each template is split on '%'. The text before a directive becomes a segment together with
     * that directive's formatter, and "%%" keeps one literal '%'. For example, "x=%d% end" yields
     * ("x=", long) and (" end", none).
     */
    public LogCapture(LogReader reader, IFPGALogHandler handler, Map texts) {
        this.reader = reader;
        this.outputHandler = handler;
        this.formatters = new HashMap();
        Iterator iter = texts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            CopyableList segments = new ObjectArrayList(FormatSegment.class, 32);
            int index = 0;
            String str = (String)entry.getValue();
            while (true) {
                String text;
                // 37 is the code of '%'.
                int pos = str.indexOf(37, index);
                if (pos == -1) {
                    segments.add(new FormatSegment(str.substring(index), null));
                    break;
                }
                text = null;
                if (++pos < str.length()) {
                    if (str.charAt(pos) == '%') {
                        segments.add(new FormatSegment(str.substring(index, pos), null));
                        index = pos + 1;
                    } else {
                        FieldFormatter fmt;
                        // A directive runs up to the next '%' or the end of the string, and that
                        // '%' is consumed as its terminator.
                        int end = str.indexOf(37, pos + 1);
                        if (end == -1) {
                            end = str.length();
                        }
                        // The literal text stays null when the '%' directly follows the previous
                        // segment.
                        if (pos - 1 > index) {
                            text = str.substring(index, pos - 1);
                        }
                        segments.add(new FormatSegment(text, fmt = this.formatterFor(str.substring(pos, end))));
                        index = end + 1;
                    }
                    if (index < str.length()) continue;
                    break;
                }
                segments.add(new FormatSegment("%", null));
                break;
            }
            // The lookup in processMessage uses the boxed long header, so keys must be Long values
            // to be found.
            this.formatters.put(entry.getKey(), new MessageFormatter((FormatSegment[])segments.toArray()));
        }
    }

    /**
     * Returns false once fillBuffer reports no further record, which ends the run loop.
     */
    public boolean readNext() throws IOException {
        if (this.reader.fillBuffer()) {
            this.processMessage(this.reader);
            return true;
        }
        return false;
    }

    /**
     * The first character picks a shared formatter. "[" followed by digits and 'c' builds a char
     * array formatter, so "[12c" gives length 12. Any other form returns null, and its segment
     * then has no formatter.
     */
    private FieldFormatter formatterFor(String expansion) {
        switch (expansion.charAt(0)) {
            case 'c': {
                return charFormatter;
            }
            case 'm': {
                return decimalFormatter;
            }
            case 'b': {
                return booleanFormatter;
            }
            case 'd': {
                return longFormatter;
            }
            case 'f': {
                return doubleFormatter;
            }
            case 't': {
                return dateFormatter;
            }
            case '[': {
                int i = 1;
                while (Character.isDigit(expansion.charAt(i))) {
                    ++i;
                }
                // The count is the run of digits between '[' and the element type character.
                int count = Integer.valueOf(expansion.substring(1, i));
                switch (expansion.charAt(i)) {
                    case 'c': {
                        return new CharArrayFormatter(count);
                    }
                    case '[': {
                        throw new UnsupportedOperationException("multi-dimentional array");
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns at once if start was never called.
     */
    public void awaitCapture() throws InterruptedException {
        if (this.captureThread != null) {
            this.captureThread.join();
        }
    }

    private void processMessage(LogReader r) throws IOException {
        MessageFormatter formatter;
        long header = r.readLong();
        long nanoTime = r.readLong();
        // A fatal record is reported from its header alone, and no payload is read for it.
        if (LogCapture.isFatalHeader(header)) {
            LogCapture.logFatal(this.outputHandler, nanoTime, header);
            return;
        }
        int level = (int)(header & 15L);
        // A record whose header has no template produces no output.
        if ((formatter = (MessageFormatter)this.formatters.get(header)) != null) {
            this.messageBuilder.setLength(0);
            formatter.format(r, this.messageBuilder);
            // Levels 1 to 4 map to the handler levels, and any other value is dropped after
            // formatting.
            switch (level) {
                case 1: {
                    this.outputHandler.logMessage(FPGALogLevel.ERROR, nanoTime, this.messageBuilder.toString());
                    return;
                }
                case 2: {
                    this.outputHandler.logMessage(FPGALogLevel.DEBUG, nanoTime, this.messageBuilder.toString());
                    return;
                }
                case 3: {
                    this.outputHandler.logMessage(FPGALogLevel.INFO, nanoTime, this.messageBuilder.toString());
                    return;
                }
                case 4: {
                    this.outputHandler.logMessage(FPGALogLevel.FATAL, nanoTime, this.messageBuilder.toString());
                    return;
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // The loop stops on interrupt, on end of input, or on the IOException logged below.
            while (!Thread.interrupted() && this.readNext()) {
            }
        }
        catch (IOException e) {
            logger.error(e, new Object[]{"Failed to capture log message"});
        }
    }

    /**
     * Must be called only once. The thread is a daemon, so it does not keep the JVM running.
     */
    public void start() {
        assert (this.captureThread == null);
        this.captureThread = new Thread(this, "log-capture");
        this.captureThread.setDaemon(true);
        this.captureThread.start();
    }
}
