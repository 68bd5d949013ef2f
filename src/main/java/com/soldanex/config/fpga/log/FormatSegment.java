/*
 * One piece of a parsed message format: literal text followed by an optional field. Either part
 * may be null and is then skipped, both when formatting from the reader and when toString rebuilds
 * the format with the field's placeholder.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

class FormatSegment {
    final String text;
    final FieldFormatter formatter;

    FormatSegment(String text, FieldFormatter formatter) {
        this.text = text;
        this.formatter = formatter;
    }

    void format(LogReader r, StringBuilder bld) throws IOException {
        if (this.text != null) {
            bld.append(this.text);
        }
        if (this.formatter != null) {
            this.formatter.format(r, bld);
        }
    }

    @Override
    public String toString() {
        StringBuilder bld = new StringBuilder(64);
        if (this.text != null) {
            bld.append(this.text);
        }
        if (this.formatter != null) {
            bld.append(this.formatter);
        }
        return bld.toString();
    }
}
