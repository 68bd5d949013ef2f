package com.soldanex.config.fpga.log;

import java.io.IOException;

final class CharArrayFormatter
extends FieldFormatter {
    private final int charCount;

    CharArrayFormatter(int length) {
        this.charCount = length;
    }

    @Override
    void format(LogReader r, StringBuilder bld) throws IOException {
        long value;
        int nLongs = (this.charCount + 7) / 8;
        for (int i = 0; i < nLongs; ++i) {
            value = r.readLong();
            while (value != 0L) {
                char c = (char)(value & 255L);
                if (c == '\u0000') break;
                bld.append(c);
                value >>>= 8;
            }
        }
    }

    @Override
    public String toString() {
        return "%[" + this.charCount + "c%";
    }
}
