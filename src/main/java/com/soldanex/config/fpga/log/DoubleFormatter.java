/*
 * Reinterprets the 64 bits of one argument as an IEEE 754 double and appends its Java string form,
 * such as 1.0; toString gives %f%.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

final class DoubleFormatter
extends FieldFormatter {
    DoubleFormatter() {
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        long value = r.readLong();
        double d = Double.longBitsToDouble(value);
        bld.append(String.valueOf(d));
    }

    @Override
    public String toString() {
        return "%f%";
    }
}
