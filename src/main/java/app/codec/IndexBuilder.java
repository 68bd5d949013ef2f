/*
 * Builds the 64 KiB binary index image. Entries are added with addEntry and collect placed fields;
 * build then writes a bucket index, one header long per entry and each entry's packed field words.
 * For each entry the fields pass through three stages in order: addPadding inserts padding slices
 * for bit gaps, splitBytes breaks width-8 slices into single bytes, and packWords groups the
 * slices into words of up to four fields. Sessions get identity-based ids, so entries for the same
 * session object share an id.
 */
package app.codec;

import fix.dictionary.model.FieldSpec;
import session2.TwimeSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import codec.BufferUtil;

/**
 * Collects {@link IndexEntry}s and builds their binary image with {@link #build()}.
 */
public class IndexBuilder {

    /**
     * Kept in insertion order; an entry's position is its index and selects its header and its
     * word slot in build.
     */
    private final List entries = new ArrayList();

    /**
     * Keyed by object identity, so distinct but equal sessions get different ids.
     */
    private final Map ids = new IdentityHashMap();

    /**
     * Adds an entry for the given message and input field. Endian swapping is enabled when the
     * input's byte order differs from the image's.
     */
    IndexEntry addEntry(TwimeSession msg, FieldSpec input, int off, NodeWrapper output,
            int fieldCnt) {
        // Swap is requested whenever the input encoding's byte order is not the image's byte
        // order.
        boolean swap = !(input.getEncoding().getByteOrder() == BufferUtil.byteOrder);
        // The input's base plus off becomes inputByteCount, off becomes inputOffset, and fieldCnt
        // becomes the entry's output word count.
        IndexEntry entry = new IndexEntry(entries.size(), swap, idOf(msg), input.getBase() + off,
                input.getId(), off, output, fieldCnt);
        entries.add(entry);
        return entry;
    }

    private void splitBytes(List slices, List splitSlices) {
        for (Iterator i = slices.iterator(); i.hasNext();) {
            FieldSlice fs = (FieldSlice) i.next();
            // Only width code 8 slices are split; all others pass through unchanged.
            if (fs.width != 8) {
                splitSlices.add(fs);
            }
            else {
                // For 20 bits, byteCnt is 3 and extra is 4, giving 8-bit slices at byteOffset and
                // byteOffset+1 and a 4-bit slice at byteOffset+2; a multiple of 8 leaves a full
                // last byte.
                int byteCnt = (fs.bits + 8 - 1) / 8;
                int extra = fs.bits % 8;
                for (int byteOff = 0; byteOff < byteCnt - 1; ++byteOff)
                    splitSlices.add(new FieldSlice(fs.padding, 8, 8, fs.byteOffset + byteOff,
                            fs.wordOffset));
                splitSlices.add(new FieldSlice(fs.padding, 8, (extra == 0 ? 8 : extra), fs.byteOffset
                        + byteCnt - 1, fs.wordOffset));
            }
        }
    }

    private void packWords(List slices, List words) {
        boolean newEntry = true;
        int curBits = 0;
        int curFields = 0;
        int lastOffset = 0;
        int curWordOff = 0;
        int packedBits = 0;
        int started = 0;
        PackedField fields[] = new PackedField[4];
        int i = 0;
        for (int si = 0, max = slices.size() - 1; si <= max; si++) {
            FieldSlice field = (FieldSlice) slices.get(si);
            // Slices are grouped by 4-byte unit; for byteOffset 6 the unit is 1 and the in-unit
            // byte index computed below is 2.
            int startOffset = field.byteOffset / 4;
            int endOffset;
            if (si == max) {
                endOffset = startOffset + 1;
            }
            else {
                endOffset = ((FieldSlice) slices.get(si + 1)).byteOffset / 4;
            }

            if (newEntry) {
                newEntry = false;
                lastOffset = startOffset;
                curBits = 0;
                curFields = 0;
                started = startOffset;
            }

            // The odd width codes are the signed kinds from IndexEntry.fieldWidthCode, plus a
            // single CHAR.
            boolean negative = (field.width == 1 || field.width == 3 || field.width == 5
                    || field.width == 7);
            int off = (field.byteOffset - startOffset * 4);
            fields[i++] = new PackedField(off, field.bits, negative, field.wordOffset
                    + (curWordOff - packedBits), field.padding);

            curBits += field.bits;
            curFields++;

            // When the next slice's word offset is not above this one's, the running word offset
            // grows by 8, and that shifts the word index of later fields.
            if (si < max && ((FieldSlice) slices.get(si + 1)).wordOffset <= field.wordOffset) {
                curWordOff += 8;
            }

            // A word closes after four fields, eight or more bits, any width 8 slice, or when the
            // next slice lies in a later 4-byte unit than the word's first slice; padding bits
            // still count toward curBits.
            if (curFields == 4 || curBits >= 8 || field.width == 8 || endOffset > lastOffset) {
                // Close the current word; padding slices are left out.
                PackedField wire[] = new PackedField[4];
                for (int k = 0; k < curFields; ++k)
                    if (!fields[k].padding)
                        wire[fields[k].byteIndex] = fields[k];
                newEntry = true;
                i = 0;
                words.add(new PackedWord(curBits, started, wire));
                packedBits += curBits;
                fields = new PackedField[4];
            }
        }
    }

    private void addPadding(List fields, int messageLen, List slices) {
        int padding = 0;
        int usage = 0;
        for (int i = 0; i < fields.size(); ++i) {
            PlacedField f1 = (PlacedField) fields.get(i);
            int off, woff;
            if (i == 0) {
                off = f1.bitOffset;
                woff = 0;
            }
            else {
                PlacedField f0 = (PlacedField) fields.get(i - 1);
                // The previous bitOffset is held in padding, so off is the gap between the end of
                // the previous field and this one. A field at bit 0 with 8 bits followed by one at
                // bit 16 gives an 8-bit padding slice, while a zero or negative gap adds none.
                off = f1.bitOffset - f0.bits - padding;
                woff = (f0.bitOffset + f0.bits) % 8;
            }

            if (off > 0) {
                slices.add(new FieldSlice(true, 8, off, 0, woff));
                usage += off;
            }
            slices.add(new FieldSlice(false, f1.widthCode, f1.bits, f1.byteOffset, f1.bitOffset % 8));
            usage += f1.bits;
            padding = f1.bitOffset;
        }

        // messageLen is compared directly with the summed bit counts, and any shortfall becomes
        // one trailing padding slice.
        if (usage < messageLen)
            slices.add(new FieldSlice(true, 8, messageLen - usage, 0, 0));
    }

    /** Assigns unique IDs to each {@link TwimeSession}. */
    int idOf(TwimeSession msg) {
        Integer i = (Integer) ids.get(msg);
        // Ids are handed out in first-seen order as 0, 1, 2 and so on.
        if (i == null)
            ids.put(msg, i = ids.size());
        return i.intValue();
    }

    /* Generates a 64 KiB block holding the encoded entries */
    public byte[] build() {
        final int BLOCK_SIZE = 64 * 1024;
        byte buf[] = new byte[BLOCK_SIZE];
        ByteBuffer img = ByteBuffer.wrap(buf);
        img.order(BufferUtil.byteOrder);

        // The bucket index starts at byte 32768 and the headers at 40960, while the packed words
        // start at 0 with a 512-byte slot per entry; bytes not written stay zero.
        img.position(64 * 512);

        img.put(new BucketIndex(entries).toBytes());

        // Entry headers, one long each.
        img.position(40 * 1024);
        for (Iterator i = entries.iterator(); i.hasNext();)
            img.putLong(((IndexEntry) i.next()).packHeader());

        // Packed field words, 64 longs per entry.
        for (int idx = 0; idx < entries.size(); ++idx) {
            List fields = new ArrayList(64);
            List splits = new ArrayList(64);
            List words = new ArrayList(64);

            IndexEntry e = (IndexEntry) entries.get(idx);
            addPadding(e.fields, e.inputByteCount, fields);
            splitBytes(fields, splits);
            packWords(splits, words);

            int base = 0;
            int len = words.size() - 1;

            // Absolute puts leave the buffer position alone. Only the last word carries the end
            // flag, and an entry with no words writes nothing.
            for (int i = 0; i <= len; ++i)
                img.putLong(base + idx * 64 * 8 + i * 8,
                        ((PackedWord) words.get(i)).encode(i == len));
        }

        return buf;
    }

}
