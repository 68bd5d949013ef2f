/*
 * Builds the index entry for one input field: it records header values and collects a PlacedField
 * for each typed member it is given. addField dispatches on the member kind. A typed member
 * becomes one PlacedField with a width code. A composite member goes to addFields, which accepts
 * only a composite whose first child is named "mantissa" and whose second is a constant equal to
 * -5, and then adds only that mantissa. Fields are kept in call order for toString, while
 * packHeader folds the scalar settings into one long.
 */
package app.codec;

import fix.dictionary.model.CompositeMember;
import fix.dictionary.model.ConstantMember;
import fix.dictionary.model.Member;
import fix.dictionary.model.Presence;
import fix.dictionary.model.PrimitiveType;
import fix.dictionary.model.TypedMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Index entry for one input field of a message, holding the {@link PlacedField}s of that input.
 */
public class IndexEntry {

    /**
     * Unique key for this entry.
     */
    final int index;

    /**
     * Whether the endianness between input and processing domains differs.
     */
    final boolean swapEndian;

    /**
     * Id of the message this entry belongs to.
     */
    final int tcpIdx;

    /**
     * Input byte count.
     */
    final int inputByteCount;

    /**
     * Id of the input field.
     */
    final int inputId;

    /**
     * Offset added to the position of each placed field.
     */
    final int inputOffset;

    final NodeWrapper output;

    final List fields = new ArrayList();

    /**
     * Number of 256-bit output words.
     */
    final int outputWordCount;

    /**
     * Follows the assertion status of IndexBuilder, not of this class, so the checks below throw
     * only when assertions are enabled for IndexBuilder.
     */
    private static final boolean assertionsOff = !IndexBuilder.class.desiredAssertionStatus();

    IndexEntry(int index, boolean swapEndian, int tcpIdx, int inputByteCount, int inputId,
            int inputOffset, NodeWrapper output, int outputWordCount) {
        this.index = index;
        this.swapEndian = swapEndian;
        this.tcpIdx = tcpIdx;
        this.inputByteCount = inputByteCount;
        this.inputId = inputId;
        this.inputOffset = inputOffset;
        this.output = output;
        this.outputWordCount = outputWordCount;
    }

    void addFields(int index, CompositeMember c, int bits, int currentOff) {
        List parts = c.getChildren();
        if (!assertionsOff)
            if (parts.isEmpty())
                throw new AssertionError();
        // A composite with only one child throws IndexOutOfBoundsException here, whether or not
        // assertions are on.
        if ("mantissa".equals(((Member) parts.get(0)).getName()) && parts.get(1) instanceof ConstantMember) {
            ConstantMember mem = (ConstantMember) parts.get(1);
            if (mem.getPresence() == Presence.CONSTANT && mem.getValue().getNumber().intValue() == -5) {
                addField(index, (Member) parts.get(0), bits, currentOff);
                return;
            }
        }
        // Any other composite shape adds no field; with assertions off it is silently skipped.
        if (!assertionsOff)
            throw new AssertionError();
    }

    void addField(int index, Member mem, int bits, int currentOff) {
        if (mem instanceof TypedMember) {
            TypedMember tm = (TypedMember) mem;
            PrimitiveType type = tm.getType();
            int length = tm.getLength();
            fields.add(newField(index, bits, currentOff, fieldWidthCode(type, length)));
        }
        else if (mem instanceof CompositeMember) {
            addFields(index, (CompositeMember) mem, bits, currentOff);
        }
        else {
            // Members that are neither typed nor composite are likewise dropped when assertions
            // are off.
            if (!assertionsOff)
                throw new AssertionError();
        }
    }

    private PlacedField newField(int index, int bits, int currentOff, int fieldWidth) {
        // Position is shifted by inputOffset, e.g. index 3 with inputOffset 10 gives position 13.
        return new PlacedField(index + this.inputOffset, fieldWidth, bits, currentOff);
    }

    int getTcpIdx() {
        return this.tcpIdx;
    }

    int fieldCount() {
        return fields.size();
    }

    /**
     * Packs the entry header into a long.
     */
    long packHeader() {
        // Layout: bit 48 is swapEndian, bits 32-47 outputWordCount, bits 16-31 inputByteCount,
        // bits 0-15 output id. Each value is masked to 16 bits, so larger counts lose their high
        // bits. Example: swap true, 2 words, 0x40 bytes, output index 5 gives 0x0001000200408005.
        long k0 = ((swapEndian ? 1L : 0L) & 0x1L) << 48;
        long k = (outputWordCount & 0xffffL) << 32;
        long l0 = (inputByteCount & 0xffffL) << 16;
        long l = (getOutputId() & 0xffffL);
        return (k0 | k | l0 | l);
    }

    private int fieldWidthCode(PrimitiveType type, int length) {
        switch (type) {
        case CHAR:
            // A multi-character CHAR gets its own code 8, while a single CHAR shares code 1 with
            // INT08.
            return length > 1 ? 8 : 1;
        case UINT08:
            return 0;
        case INT08:
            return 1;
        case UINT16:
            return 2;
        case INT16:
            return 3;
        case UINT32:
            return 4;
        case INT32:
            return 5;
        case UINT64:
            return 6;
        case INT64:
        // INT64 and DOUBLE share code 7.
        case DOUBLE:
            return 7;
        default:
            if (!assertionsOff)
                throw new AssertionError();
            // With assertions off an unknown type gets code 0, the same as UINT08.
            return 0;
        }
    }

    int getOutputId() {
        // Sets bit 15 on the node index, so index 5 yields 0x8005. An index that already has bit
        // 15 set is unchanged by the OR.
        return output.getIndex() | 0x8000;
    }

    @Override
    public String toString() {
        // Numeric header values are printed in hex, and each placed field is wrapped in braces in
        // list order.
        StringBuilder s = new StringBuilder(1024);
        s.append("tcp_idx: ").append("0x" + Integer.toHexString(tcpIdx));
        s.append(", input_id: ").append("0x" + Integer.toHexString(inputId));
        s.append(", output_id: ").append("0x" + Integer.toHexString(getOutputId()));
        s.append(", input_byte_cnt: ").append("0x" + Integer.toHexString(inputByteCount));
        s.append(", output_256b_word_cnt: ").append("0x" + Integer.toHexString(outputWordCount));
        s.append(", swap_endian_en: ").append(swapEndian);

        s.append(", fields: ");
        for (Iterator i = fields.iterator(); i.hasNext();)
            s.append("{ ").append(((PlacedField) i.next()).toString()).append(" }");
        return s.toString();
    }
}
