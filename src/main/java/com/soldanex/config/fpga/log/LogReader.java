/*
 * A source of log records: fillBuffer loads the next record, and readLong returns its 64-bit words
 * in order.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

public abstract class LogReader {
    protected abstract boolean fillBuffer() throws IOException;

    protected abstract long readLong() throws IOException;
}
