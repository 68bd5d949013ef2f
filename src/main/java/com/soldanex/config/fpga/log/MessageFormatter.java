/*
 * Formats a whole message by running its segments in order against one reader. Each segment takes
 * the words its formatter reads, so the fields must appear in the same order as the record's
 * arguments. toString joins the segments' forms to rebuild the format text.
 */
package com.soldanex.config.fpga.log;

import java.io.IOException;

class MessageFormatter {
    final FormatSegment[] segments;

    MessageFormatter(FormatSegment[] segments) {
        this.segments = segments;
    }

    public void format(LogReader r, StringBuilder bld) throws IOException {
        for (int i = 0; i < this.segments.length; ++i) {
            this.formatSegment(i, r, bld);
        }
    }

    private void formatSegment(int i, LogReader r, StringBuilder bld) throws IOException {
        FormatSegment segment = this.segments[i];
        segment.format(r, bld);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(128);
        FormatSegment[] all = this.segments;
        int length = all.length;
        for (int i = 0; i < length; ++i) {
            FormatSegment element = all[i];
            str.append(element.toString());
        }
        return str.toString();
    }
}
