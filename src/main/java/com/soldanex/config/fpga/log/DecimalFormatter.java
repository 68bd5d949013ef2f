/*
 * Renders one argument as an unscaled integer with a fixed decimal scale, in plain, non-exponent
 * form. For example, 12345 with scale 2 prints as 123.45. toString gives %m%.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;
import java.math.BigDecimal;

final class DecimalFormatter
extends FieldFormatter {
    private final int scale;

    DecimalFormatter(int decimalScale) {
        this.scale = decimalScale;
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        long value = r.readLong();
        BigDecimal decimal = BigDecimal.valueOf(value, this.scale);
        bld.append(decimal.toPlainString());
    }

    @Override
    public String toString() {
        return "%m%";
    }
}
