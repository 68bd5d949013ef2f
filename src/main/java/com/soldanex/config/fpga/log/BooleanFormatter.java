/*
 * Renders one 64-bit argument as true when it is nonzero and false when it is zero; toString gives
 * its %b% placeholder.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

final class BooleanFormatter
extends FieldFormatter {
    BooleanFormatter() {
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        bld.append(Boolean.toString(r.readLong() != 0L));
    }

    @Override
    public String toString() {
        return "%b%";
    }
}
