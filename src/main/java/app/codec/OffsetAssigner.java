/*
 * Lays out the fields of a FIX message source as offset operations on an Emitter registered in the
 * state's EncodingTables. computeSize resolves the source's message type and registers an emitter
 * for the session and type. writeFields then walks the source's symbols, maps each to a dictionary
 * field by name or by tag, and emits either a plain field or a repeating group with its members. A
 * word offset, starting at the options' base offset, is threaded through the recursion and
 * advanced by each field's aligned size. Limits, duplicate tags and unknown fields are sent to the
 * reporter, and the field involved is skipped.
 */
package app.codec;

import app.workflow.FieldReferenceException;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import expr.Symbol;
import expr.SymbolTable;
import fix.dictionary.DictionaryView;
import fix.dictionary.FieldDef;
import fix.dictionary.MessageDef;
import fix.dictionary.UnknownFieldException;
import pairs.Config;
import types.ContainerType;
import session2.FixSession;
import types.DataType;
import types.TupleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OffsetAssigner {

    final CompileState context;

    OffsetAssigner(CompileState context) {
        this.context = context;
    }

    /**
     * Returns -1 when the session already sits at frame index 32 or above, 0 when the source has
     * no named type, and otherwise the emitter's index.
     */
    int computeSize(ValueSource source, NodeWrapper node) {

        // Created on first use and kept in the state, so all sessions register in the same tables.
        if (context.frame == null) {
            context.frame = new EncodingTables();
        }

        FixSession session = (FixSession) source.getSourceRef();
        Config fixSpec = session.getDictionary();
        DictionaryView fieldStore = session.getFieldRegistry();

        if (source.getSourceType() != null && !source.getSourceType().getName().isEmpty()) {

            // The check runs before register, so a rejected source registers nothing.
            if (context.frame.indexOf(session) >= 32) {
                context.reporter.reportTooManyMessageTypes(32, source.getLocation());
                return -1;
            }

            String fixMessageType = source.getSourceType().getName();

            // a message given by name is replaced by its message type
            if (session.getFieldRegistry().getMessageByType(fixMessageType) == null) {

                // Reached only when the name is not a known message type; the assertion then
                // expects it to be a message name.
                MessageDef message = session.getFieldRegistry().getMessageByName(fixMessageType);

                assert message != null : fixMessageType;

                fixMessageType = message.getMsgType();
            }

            Emitter emitter = context.frame.register(session, fixMessageType, node);

            // One tag map per source is passed down into group members, so a tag used at top level
            // and again inside a group is also reported as a duplicate.
            HashMap<Integer, String> fieldMap = new HashMap<Integer,String>(32);

            // The final offset returned by writeFields is discarded; only the emitter index goes
            // back to the caller.
            writeFields(source.getSymbols(), source, fixSpec, fieldStore, emitter, fieldMap, context.options.getBaseOffset());

            return emitter.getIndex();
        }

        return 0;
    }

    /**
     * Returns the word offset after the last field written, so a caller can continue laying out
     * siblings after a group.
     */
    private int writeFields(List<Symbol> origFields, ValueSource source, Config fixSpec,
        DictionaryView fieldStore, Emitter emitter,
        Map<Integer,String> fieldTags, int offset) {

        for (Symbol origField: origFields) {

            // The limit counts fields already on the emitter, including those from enclosing and
            // nested groups, and ends this loop after one report.
            if (emitter.fieldCount() >= 32) {
                context.reporter.reportTooManyOffsetFields(32, source.getLocation());
                break;
            }

            FieldDef destField = resolveLayoutField((LoopValue) origField, fixSpec, fieldStore);

            if (destField == null) {
                continue;
            }

            // two fields may not share a tag
            int tag = destField.getNumber();

            // The tag is recorded before the field is handled, so a group that is later dropped
            // still claims its tag.
            if (fieldTags.containsKey(tag)) {
                context.reporter.reportDuplicateTag(fieldTags.get(tag), origField.getName(), tag, ((LoopValue) origField).getLocation());
                continue;

            } else {
                fieldTags.put(tag, origField.getName());
            }

            // A group emits a header with its own tag, its first member's tag as the count field,
            // the member tuple's size in words and the container's maximum count. The $size symbol
            // and then the members follow at consecutive offsets.
            if (destField.isGroup()) {

                try {
                    DataType type = origField.getType();

                    SymbolTable origGroup = ((TupleType) ContainerType.elementType(type)).getMembers();

                    int size = context.options.wordsFor(origGroup.getType().getSizeIn(context.options, true));
                    int sizeof = ContainerType.of(type).getMaxCount();

                    // If the first member of the group's tuple cannot be resolved, the group is
                    // dropped before anything is emitted for it.
                    FieldDef countField = resolveLayoutField((LoopValue) origGroup.getSymbol(0), fixSpec, fieldStore);

                    if (countField == null) {
                         continue;
                    }

                    emitter.emitRaw(destField.getNumber(), countField.getNumber(), size, sizeof);

                    try {

                        Symbol sizeSymbol = ((TupleType) type).getMembers().lookup("$size");

                        assert sizeSymbol.getIndex() == 0;

                        offset = writeField(emitter, sizeSymbol, destField, offset);

                        offset = writeFields(origGroup.getSymbols(), source, fixSpec, fieldStore, emitter, fieldTags, offset);

                    } finally {
                        // In the finally block, so every emitRaw is paired with a flush even if
                        // writing the members throws.
                        emitter.flush();
                    }

                } catch (FieldReferenceException e) {
                    assert false : e;
                }

                continue;
            }

            assert origField.getType().isPrimitive();

            offset = writeField(emitter, origField, destField, offset);
        }

        return offset;
    }

    /**
     * Uses the unpacked size in bytes, rounded by alignSize, both as the emitted length and to
     * advance the word offset, while the emitted position is in bytes. For example, with a word
     * size of 8 and wordsFor giving 1, a field at word offset 3 is emitted at byte 24 and the
     * method returns 4.
     */
    private int writeField(Emitter emitter, Symbol field, FieldDef destField, int offset) {

        int declaredSize = field.getType().getSizeIn(context.options, false);

        declaredSize = context.options.alignSize(declaredSize);

        emitter.emitOp(destField, declaredSize, offset * context.options.getWordSize());

        offset += context.options.wordsFor(declaredSize);

        return offset;
    }

    /**
     * Returns null after reporting whenever neither the name nor a nonzero tag resolves, and
     * callers then skip the field. A tag number of 0 is read as no tag at all.
     */
    private FieldDef resolveLayoutField(LoopValue origField, Config fixSpec,
        DictionaryView fieldStore) {

        try {
            return fieldStore.getFieldByName(origField.getName());

        } catch (UnknownFieldException e) {

            // unknown by name: fall back to the field's tag number, if it has one
            int replace = origField.getTagNumber();

            if (replace == 0) {

                context.reporter.reportUnknownDictionaryField(origField.getName(), fixSpec.getSource(), origField.getSourcePosition());

                return null;

            } else {

                try {
                    return fieldStore.getFieldByNumber(replace);
                } catch (UnknownFieldException e2) {
                    context.reporter.reportUnknownDictionaryFieldTag(origField.getName(), replace, fixSpec.getSource(), origField.getLocation());
                    return null;
                }
            }
        }
    }
}
