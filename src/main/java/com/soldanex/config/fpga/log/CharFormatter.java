/*
 * Renders the low 16 bits of one argument as a single char; toString gives the %c% placeholder.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

final class CharFormatter
extends FieldFormatter {
    CharFormatter() {
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        char value = (char)r.readLong();
        bld.append(value);
    }

    @Override
    public String toString() {
        return "%c%";
    }
}
