package app.codec;

import java.util.Collections;
import java.util.List;

/**
 * The microcode of the FAST decoder: the bit fields of an instruction, and the layout of a
 * template's instructions.
 * <p>
 * An instruction has a header, which selects it (the template's decoder number, the presence
 * bits it is for and its address), and a body: per slot 0-3 the value written to the slot's
 * accumulator, the field kind decoded into it, the order-book field it feeds and its
 * dictionary entry; the entry and loop markers in accumulators 4 and 5; the jump addresses,
 * and the control bits.
 */
class MicrocodeLayout {

    /** A field of {@code width} bits at bit {@code offset}, least significant bit first. */
    static final class BitField {
        final String name;
        final int offset;
        final int width;

        BitField(String name, int offset, int width) {
            this.name = name;
            this.offset = offset;
            this.width = width;
        }

        long get(byte[] bytes) {
            long value = 0;
            for (int i = width - 1; i >= 0; i--) {
                int bit = offset + i;
                value = value << 1 | (bytes[bit >> 3] >> (bit & 7) & 1);
            }
            return value;
        }

        void set(byte[] bytes, long value) {
            for (int i = 0; i < width; i++) {
                int bit = offset + i;
                if ((value >> i & 1) != 0)
                    bytes[bit >> 3] |= (byte) (1 << (bit & 7));
                else
                    bytes[bit >> 3] &= (byte) ~(1 << (bit & 7));
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final int HEADER_BYTES = 4;
    static final int OB_BYTES = 24;

    static final BitField FEED = new BitField("feed", 0, 8);
    static final BitField PMAP = new BitField("pmap", 8, 8);
    static final BitField PC = new BitField("pc", 16, 16);

    static final BitField[] ACC_FIELDS = new BitField[6];
    static final BitField[] USE_FIELDS = new BitField[4];
    static final BitField[] OB_FIELDS = new BitField[4];
    static final BitField[] DIC_FIELDS = new BitField[4];

    static {
        for (int i = 0; i < 6; i++)
            ACC_FIELDS[i] = new BitField("acc" + i, 8 * i, 8);
        for (int i = 0; i < 4; i++) {
            USE_FIELDS[i] = new BitField("use" + i, 48 + 4 * i, 4);
            OB_FIELDS[i] = new BitField("ob" + i, 64 + 8 * i, 8);
            DIC_FIELDS[i] = new BitField("dic" + i, 96 + 8 * i, 8);
        }
    }

    static final BitField ACC_MAX = new BitField("acc_max", 128, 8);
    static final BitField ADDR_F = new BitField("addr_f", 136, 16);
    static final BitField ADDR_T = new BitField("addr_t", 152, 16);
    static final BitField TEST = new BitField("test", 168, 1);
    static final BitField DECR_C = new BitField("decr_c", 169, 1);
    static final BitField EOB = new BitField("eob", 170, 1);
    static final BitField EOP = new BitField("eop", 171, 1);
    static final BitField INCR_A = new BitField("incr_a", 172, 1);
    static final BitField NEW_P = new BitField("new_p", 173, 1);
    static final BitField POP_CP = new BitField("pop_cp", 174, 1);
    static final BitField PUSH_C = new BitField("push_c", 175, 1);
    static final BitField PUSH_P = new BitField("push_p", 176, 1);
    static final BitField SHIFT_P = new BitField("shift_p", 177, 1);

    private static final BitField[] FLAGS = {
        TEST, DECR_C, EOB, EOP, INCR_A, NEW_P, POP_CP, PUSH_C, PUSH_P, SHIFT_P
    };

    /**
     * Lays out the instructions of a template.
     *
     * @param index the template's decoder number
     * @param frame the fields used, at the template's scope
     * @param source the target's memory layout
     * @param root the entry of the order-book entries group, or null
     * @param depth the nesting depth of that group
     */
    LayoutContext buildTree(int index, ScopeFrame frame, memory.TemplateSource source, ScopeEntry root, int depth) {
        LayoutContext context = new LayoutContext(root, depth);
        LoopLayoutGroup group = new LoopLayoutGroup(index, frame.owner);
        addSkippedSequences(frame);
        addGroups(index, group, frame);
        BlockEmitter top = new BlockEmitter(index, frame.owner, null, 0, 0,
                Collections.EMPTY_LIST, Collections.EMPTY_LIST, 0);
        group.layoutRow(frame, 0, top, context);
        group.measure(0, context);
        return context;
    }

    /**
     * Gives each sequence of the frame's layout that no input declares an entry of its own with
     * no fields: the decoder steps over its elements in a loop of placeholders.
     */
    private static void addSkippedSequences(ScopeFrame frame) {
        int position = 0;
        for (layout.FieldInfo field : frame.owner.getFields()) {
            ScopeEntry entry = position < frame.entries.size() ? (ScopeEntry) frame.entries.get(position) : null;
            if (entry == null || entry.instruction != field) {
                if (!field.isSequence())
                    continue;
                entry = new ScopeEntry(field, null, 0, new ScopeFrame((layout.Layout) field));
                frame.entries.add(position, entry);
            }
            if (entry.frame != null)
                addSkippedSequences(entry.frame);
            position++;
        }
    }

    /** Adds a group for each group or sequence among the frame's entries, in their order. */
    private static void addGroups(int index, LayoutGroup group, ScopeFrame frame) {
        for (int i = 0; i < frame.entries.size(); i++) {
            ScopeEntry entry = (ScopeEntry) frame.entries.get(i);
            if (entry.frame == null)
                continue;
            LayoutGroup child;
            switch (entry.instruction.getKind()) {
                case SEQUENCE:
                    child = new LoopRegion(index, entry.frame.owner);
                    break;
                default:
                    child = new LayoutGroup(index, entry.frame.owner);
                    break;
            }
            group.children.add(child);
            addGroups(index, child, entry.frame);
        }
    }

    /** The instructions, one a line. */
    static String dump(byte[][] headers, byte[][] bodies) {
        StringBuilder text = new StringBuilder(128 * headers.length);
        for (int i = 0; i < headers.length; i++) {
            byte[] header = headers[i];
            byte[] body = bodies[i];
            text.append(String.format("%04x f%02x p%x:", PC.get(header), FEED.get(header), PMAP.get(header)));
            for (int slot = 0; slot < 6; slot++)
                text.append(String.format(" %02x", ACC_FIELDS[slot].get(body)));
            for (int slot = 0; slot < 4; slot++)
                text.append(String.format(" %x/%02x/%02x", USE_FIELDS[slot].get(body),
                        OB_FIELDS[slot].get(body), DIC_FIELDS[slot].get(body)));
            text.append(String.format(" max %d f %04x t %04x", ACC_MAX.get(body), ADDR_F.get(body), ADDR_T.get(body)));
            for (BitField flag : FLAGS) {
                if (flag.get(body) != 0)
                    text.append(' ').append(flag.name);
            }
            text.append('\n');
        }
        return text.toString();
    }

    static String dumpList(List states) {
        byte[][] headers = new byte[states.size()][];
        byte[][] bodies = new byte[states.size()][];
        for (int i = 0; i < states.size(); i++) {
            NodeState state = (NodeState) states.get(i);
            headers[i] = state.header;
            bodies[i] = state.body;
        }
        return dump(headers, bodies);
    }

    static String access$100(List nodes) {
        return dumpList(nodes);
    }
}
