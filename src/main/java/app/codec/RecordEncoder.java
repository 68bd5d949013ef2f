/*
 * Builds the encoding frame for one FAST message source and records constant values for the calls
 * that return it. encodeRecord reorders the source's fields to match the session's layout and adds
 * each resolved field to a FrameBuilder, either as an instruction or as a repeating-group
 * parameter. It then turns each call frame of the returning calls into a constant byte record
 * added to the state's rangeBuilder. Sources that share a frame are aligned with one another by
 * walkSequence, which copies symbols missing from either table so that both end with the same
 * names in layout order. Last, the frame and its parent record the given node as current when the
 * source has a reference that is not a call.
 */
package app.codec;

import app.workflow.ArgumentedNode;
import app.workflow.CallFrame;
import app.workflow.DuplicateChildException;
import app.workflow.ExpressionHolder;
import app.workflow.ExtendedNode;
import app.workflow.FieldReferenceException;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import expr.Symbol;
import expr.SymbolTable;
import layout.FieldInfo;
import layout.FieldLookupException;
import layout.FieldScope;
import layout.FieldSpec;
import layout.FieldType;
import layout.Layout;
import layout.RepeatingField;
import marketdata.MdEntryField;
import types.ContainerType;
import session2.FastSession;
import types.DataType;
import types.TupleType;
import util.ByteUtils;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import codec.BufferUtil;

class RecordEncoder {

    final CompileState context;

    /**
     * Taken from BufferUtil in a static block and used for every string-to-bytes conversion in
     * this class.
     */
    private static final Charset charset;

    static {
        charset = BufferUtil.charset;
    }

    RecordEncoder(CompileState context) {
        this.context = context;
    }

    void encodeRecord(ValueSource source, NodeWrapper node) {

        // Created on first use; FpgaLogContext later reads the same indexMapper for its lookups.
        if (context.indexMapper == null) {
            context.indexMapper = new FieldLayout(context.options);
        }

        FastSession session = (FastSession) source.getSourceRef();

        assert source.getSourceType() != null && !source.getSourceType().getName().isEmpty();

        Integer identityIndex;

        // A session missing from identityIndex gets 0, and so does any session while identityIndex
        // has not been created.
        if (context.identityIndex != null && (identityIndex = context.identityIndex.get(session)) != null) {
            // encountered this session before; reuse identity index value
        } else {
            identityIndex = 0;
        }

        List<ExtendedNode> callResults = source.getReferencesOfType(ExtendedNode.class, true);

        // A source counts as a root when some call returns it. Failing that, it is a root when a
        // call in its scope orders a source with the same type name; the scan stops at the first
        // match.
        boolean isRootOfFixStatement = !callResults.isEmpty();

        if (!isRootOfFixStatement) {
            for (ExtendedNode argument : source.getScope().findAll(ExtendedNode.class)) {
                if ((argument.getOrders() instanceof ValueSource) &&
                    ((ValueSource) argument.getOrders()).getSourceType().getName().equals(source.getSourceType().getName())) {
                    isRootOfFixStatement = true;
                    break;
                }
            }
        }

        List<ArgumentedNode> callArguments = source.getReferences(true);
        // References left after removing the returning calls count as containers. When any remain,
        // constant entries are kept even for a root.
        callArguments.removeAll(callResults);

        boolean containsContainer = !callArguments.isEmpty();

        // The frame is keyed by session and source, so a later source may land on a frame that
        // already lists others in frame.ordered.
        FrameBuilder frame = context.indexMapper.lookupOrCreate(session, source, isRootOfFixStatement, identityIndex);

        assert !frame.ordered.contains(source);

        // Reordering comes first so that fields reach the frame in layout order.
        walkFields(source, frame.block);

        HashMap<Integer,String> fieldMap = new HashMap<Integer,String>(32);

        // The last argument tells resolveField to drop constant entries, which happens only for a
        // root source with no container references.
        encodeFields(source.getSymbols(), frame.block, source, frame, session, fieldMap, isRootOfFixStatement && !containsContainer);

        // A RecordException from any call ends the whole loop after one report, whereas a
        // NamedException skips only the one call frame.
        try { // constant values of the calls that return this source

            for (ExtendedNode call : callResults) {

                for (CallFrame c : (Collection<CallFrame>) call.getCallFrames()) {

                    try {
                        // The value is encoded against the type of the frame's first entry and
                        // placed at that entry's slot times the word size; for example, slot 2
                        // with a word size of 8 gives byte offset 16.
                        byte[] record = encodeValue(c, frame.entries[0].getFieldType());
                        int token = frame.slots[0] * context.options.getWordSize();
                        byte[] ownerName = null;
                        int token2 = 0;

                        // A second entry, when there is one, carries the owner name at its own
                        // slot. With a single entry the owner name stays null and its offset stays
                        // 0.
                        if (frame.entries.length > 1) {
                            ownerName = c.getOwnerName().getBytes(charset);
                            token2 = frame.slots[1] * context.options.getWordSize();
                        }

                        // The identity index used here belongs to the call's result and must
                        // already be in context.identityIndex, because it is unboxed directly.
                        context.rangeBuilder.addConstant(context.rangeAnalyzer.indexOf(c.name()),
                            record, token, ownerName, token2, ((Integer)context.identityIndex.get(c.getResult())).intValue());

                    } catch (NamedException e) {
                        context.reporter.reportInvalidConstant(e.getValue(), e.getTypeName(), source.getLocation());
                    }
                }
            }

        } catch (RecordException e) {
            context.reporter.reportRecordError(e.getValue(), e.getDetail(), source.getLocation());
        }

        // Each source already on this frame is aligned with the new one before the new one joins
        // ordered, so no source is aligned with itself and the assertion above holds.
        if (!frame.ordered.isEmpty()) {
            for (ValueSource v : frame.ordered) {
                walkSequence(v, source, frame.block);
            }
        }

        frame.ordered.add(source);

        // the first reference that is not a call marks this node on the frame and its parent
        for (ArgumentedNode c : (List<ArgumentedNode>) source.getReferences(isRootOfFixStatement)) {

            if (c instanceof ExtendedNode) {

            } else {

                frame.current = node;

                if (frame.parent != null) {
                    frame.parent.current = node;
                }

                break;
            }
        }
    }

    /**
     * Adds each resolved symbol to the frame and recurses into repeating groups with the group
     * itself as the layout. The same tag map covers every nesting level. Fields that resolve to
     * null are skipped without touching the tag map.
     */
    private void encodeFields(List<Symbol> originFields, Layout destLayout,
        ValueSource source, FrameBuilder frame, FastSession session, final Map<Integer,String> fieldTags, boolean isRootOfFixStatement) {

        for (Symbol origField: originFields) {

            FieldInfo destField = resolveField((LoopValue) origField, destLayout, (FieldScope) frame.block, session, isRootOfFixStatement);

            if (destField == null) {
                continue;
            }

            // Checked only after resolution, so unresolved or dropped fields never trigger the
            // limit report. The count includes fields added at every level.
            if (frame.count() >= 32) {

                context.reporter.reportTooManyFields(32, source.getLocation());
                break;
            }

            // two fields may not share a tag
            if (destField.getTag() != null) {

                int tag = destField.getTag();

                if (fieldTags.containsKey(tag)) {
                    context.reporter.reportDuplicateTag(fieldTags.get(tag), origField.getName(), tag, ((LoopValue) origField).getLocation());
                    continue;

                } else {
                    fieldTags.put(tag, origField.getName());
                }
            }

            DataType type = origField.getType();

            if (destField.isComposite()) {

                // addParameter opens the group on the frame, and close in the finally block ends
                // it even if the recursion throws, so the opens and closes stay balanced.
                if (destField.isRepeating()) {

                    int maxLoopLength = ContainerType.of(type).getMaxCount();

                    RepeatingField destGroup = (RepeatingField) destField;

                    frame.addParameter(destGroup, origField, maxLoopLength);

                    try {

                        TupleType origGroup = (TupleType) ContainerType.elementType(type);

                        encodeFields(origGroup.getMembers().getSymbols(), destGroup, source, frame, session, fieldTags, isRootOfFixStatement);

                    } finally {
                        frame.close();
                    }

                } else {
                    assert false : "not implemented yet";
                }

                continue;
            }

            // Primitive fields reserve their packed size, using the true flag, converted to words
            // by wordsFor.
            frame.addInstruction(destField, origField, context.options.wordsFor(type.getSizeIn(context.options, true)));
        }
    }

    /**
     * For ASCII strings the constant's bytes are the frame name itself. For each of the four
     * integer encodings they are an 8-byte buffer holding the call's id, or the frame name parsed
     * as a long when there is no id. A frame named "42" with no id thus yields 42 written by
     * ByteUtils.putLong. A name such as "abc" raises NamedException carrying the name and the type
     * name.
     */
    private byte[] encodeValue(CallFrame call, FieldType type) throws NamedException {

        switch (type.getEncoding()) {

            case ASCII_STRING:
                return call.getFrameName().getBytes(charset);

            case INT32:
            case UINT32:
            case INT64:
            case UINT64:

                long id;

                if (call.getId() != null) {
                    id = call.getId().longValue();
                } else {

                    try {
                        id = Long.parseLong(call.getFrameName());
                    } catch (NumberFormatException e) {
                        throw new NamedException(call.getFrameName(), type.getName());
                    }
                }

                byte[] buffer = new byte[8];
                ByteUtils.putLong(buffer, 0, id);
                return buffer;

            default:
                assert false;
                return null;
        }
    }

    /**
     * Returns null in two cases: when the field cannot be found by name or tag, which is reported,
     * and when it is a constant entry dropped under the flag, which is not reported. The fragment
     * check applies only to fields found by name whose layout entry has a tag; a field found
     * through its tag number is returned without that check.
     */
    private FieldInfo resolveField(LoopValue origField, Layout destBlock, final FieldScope frame, FastSession session, boolean isRootOfFixStatement) {

        try {

            FieldInfo destField = destBlock.getFieldByName(origField.getName());

            if (destField.getTag() != null) {

                // The entry comes from a session made by createSession on every call and is keyed
                // by the tag and the scope's number and variant.
                MdEntryField entry = session.createSession().tagToField(destField.getTag(), frame.getNumber(), frame.getVariant());

                // constant entries are skipped when requested
                if (isRootOfFixStatement && entry.isFragment()) {
                    return null;
                }
            }

            return destField;

        } catch (FieldLookupException e) {

            // unknown by name: fall back to the field's tag number, if it has one
            int replace = origField.getTagNumber();

            if (replace == 0) {

                context.reporter.reportUnknownField(origField.getName(), frame.getPath().toString(), session.getName(), origField.getLocation());

                return null;

            } else {

                 try {
                     return destBlock.getFieldByTag(replace);
                 } catch (FieldLookupException f) {
                     context.reporter.reportUnknownFieldTag(origField.getName(), replace, frame.getPath().toString(), session.getName(), origField.getLocation());
                     return null;
                 }
            }
        }
    }

    /**
     * Reorders the holder's fields to follow the layout, descending into repeating groups.
     */

    private void walkFields(ExpressionHolder holder, Layout destLayout) {

        // Positions count only the matched non-repeating fields of this layout, and each nested
        // call starts again at 0 for its own holder.
        int tag = 0;

        for (FieldSpec spec : destLayout) {

            // Layout fields that the holder lacks are passed over without using a position.
            if (!holder.hasField(spec.getName())) {
                continue;
            }

            try {

                LoopValue origField = holder.getField(spec.getName());

                if (spec.isRepeating()) {

                    DataType type = origField.getType();

                    // Repeating fields are not moved themselves; only their tuple members are
                    // reordered, and only when the type reports isTuple.
                    if (type.isTuple()) {

                        DataType tupleType = ContainerType.elementType(type);

                        assert tupleType != null && tupleType.isTuple();

                        RepeatingField repeatingGroup = (RepeatingField) spec;

                        walkFields((ExpressionHolder) ((TupleType) tupleType).getMembers(), repeatingGroup);
                    }

                    continue;
                }

                holder.moveTo(origField, tag++);

            } catch (FieldReferenceException e) {
                assert false;
            }
        }
    }

    /**
     * For a repeating layout, the element tuples of both sides are aligned, but only when the
     * origin element is a tuple. Otherwise both types must be tuples themselves, and their members
     * are aligned directly.
     */
    private void walkNested(Symbol origField, Symbol destField, Layout destLayout) {

        if (destLayout.isRepeating()) {

            DataType tupleType = ContainerType.elementType(origField.getType());

            if (tupleType.isTuple()) {

                DataType destContainer = ContainerType.elementType(destField.getType());

                walkSequence(((TupleType) tupleType).getMembers(), ((TupleType) destContainer).getMembers(), destLayout);
            }

            return;
        }

        walkSequence(((TupleType) origField.getType()).getMembers(), ((TupleType) destField.getType()).getMembers(), destLayout);
    }

    /**
     * Aligns both tables in layout order, copying symbols that only one of them has into the other.
     */

    private void walkSequence(SymbolTable originSymbols, SymbolTable destSymbols, Layout destLayout) {

        // i and j always advance together, and after each step both tables hold the same name at
        // that index, because every insertion puts the symbol that is earlier in the layout ahead
        // of the other. Sizes are read on each pass because insertions grow the tables. For
        // example, with layout order A, B, C, origin [A, C] and dest [B, C]: A is copied before B
        // in dest, then B before C in origin, and both end as [A, B, C].
        for (int i = 0, j = 0; i < originSymbols.size() && j < destSymbols.size(); i++, j++) {

            try {

                Symbol origField = originSymbols.getSymbol(i);
                Symbol destField = destSymbols.getSymbol(j);

                try {

                    FieldInfo destinationInfo = destLayout.getFieldByName(origField.getName());
                    FieldInfo destinationInfo2 = destLayout.getFieldByName(destField.getName());

                    // A lower layout position means the origin symbol comes first, so a copy of it
                    // goes into dest ahead of the dest symbol; the next branch is the mirror case.
                    if (destinationInfo.getPosition() < destinationInfo2.getPosition()) {

                        encodeSlot(origField, destSymbols, destField, destinationInfo);

                    } else if (destinationInfo.getPosition() > destinationInfo2.getPosition()) {

                        encodeSlot(destField, originSymbols, origField, destinationInfo2);

                    } else if (destinationInfo.isComposite()) {

                        assert destinationInfo2.isComposite();

                        walkNested(origField, destField, (Layout) destinationInfo);
                    }

                } catch (FieldLookupException e) {
                    // Every name in either table must exist in the layout.
                    assert false : e;
                }

                assert originSymbols.getSymbol(i).getName().equals(destSymbols.getSymbol(j).getName());

            } catch (FieldReferenceException e) {
                assert false : e;
            }
        }

        // After the loop, the tail of the longer table is copied into the shorter one, so the
        // sizes match.
        if (originSymbols.size() < destSymbols.size()) {

            for (int i = originSymbols.size(); i < destSymbols.size(); i++) {
                encodeExtra(i, destSymbols, originSymbols, destLayout);
            }

        } else if (originSymbols.size() > destSymbols.size()) {

            for (int i = destSymbols.size(); i < originSymbols.size(); i++) {
                encodeExtra(i, originSymbols, destSymbols, destLayout);
            }
        }

        assert originSymbols.size() == destSymbols.size();
    }

    /**
     * Copies the symbol at index i of entries into otherEntries without an insertBefore, and uses
     * its layout entry to decide whether nested members need aligning.
     */
    private void encodeExtra(int i, SymbolTable entries, SymbolTable otherEntries, Layout destLayout) {

        try {

            Symbol extra = entries.getSymbol(i);

            encodeSlot(extra, otherEntries, null, destLayout.getFieldByName(extra.getName()));

        } catch (FieldReferenceException | FieldLookupException e) {
            assert false : e;
        }
    }

    /**
     * Declares a copy of the symbol in the other table, before the given symbol if there is one.
     */

    private void encodeSlot(Symbol extra, SymbolTable otherEntries, Symbol insertBefore, FieldInfo destLayout) {

        try {

            // The copy takes the source symbol's name and type. A name that is already declared
            // raises DuplicateChildException, which the assertion catches, so callers copy only
            // missing names.
            Symbol insert = otherEntries.declare(extra.getName(), extra.getType());

            if (insertBefore != null) {
                otherEntries.insertBefore(insert, insertBefore);
            }

            // For a composite, the original and its new copy are aligned member by member.
            if (destLayout.isComposite()) {
                walkNested(extra, insert, (Layout) destLayout);
            }

        } catch (DuplicateChildException | FieldReferenceException e) {
            assert false : e;
        }
    }
}
