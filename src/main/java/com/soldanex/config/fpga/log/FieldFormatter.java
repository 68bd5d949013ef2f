/*
 * Base for formatters that read one field's words and append its text.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

abstract class FieldFormatter {
    FieldFormatter() {
    }

    abstract void format(LogReader reader, StringBuilder builder) throws IOException;
}
