/*
 * Appends one argument as a signed decimal long; toString gives the %d% placeholder.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

final class LongFormatter
extends FieldFormatter {
    LongFormatter() {
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        bld.append(String.valueOf(r.readLong()));
    }

    @Override
    public String toString() {
        return "%d%";
    }
}
