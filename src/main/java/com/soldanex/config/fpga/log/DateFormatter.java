/*
 * Treats one argument as nanoseconds since the epoch and divides by 1,000,000 to get milliseconds.
 * It appends Date.toString in the default time zone.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;
import java.util.Date;

final class DateFormatter
extends FieldFormatter {
    DateFormatter() {
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        Date date = new Date(r.readLong() / 1000000L);
        bld.append(date.toString());
    }

    @Override
    public String toString() {
        return "%t%";
    }
}
