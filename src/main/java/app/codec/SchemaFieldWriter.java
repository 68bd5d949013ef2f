/*
 * Maps the fields of a TWIME message source onto a schema template and records them as entries of
 * an IndexBuilder held in the state. writeSchemaFields finds the template by name or numeric id
 * and reorders the source's fields into template order. It then adds one IndexEntry and one field
 * for each resolved FieldOccurrence, carrying the schema offset, the member, the length multiplied
 * by 8 and the source field's own offset. Unresolved fields are reported and skipped, and at most
 * 64 fields are added to an entry.
 */
package app.codec;

import app.workflow.FieldReferenceException;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import fix.dictionary.model.ComponentContainer;
import fix.dictionary.model.ComponentEntry;
import fix.dictionary.model.FieldContainer;
import fix.dictionary.model.FieldOccurrence;
import fix.dictionary.model.MissingAttributeException;
import fix.dictionary.model.Schema;
import fix.dictionary.model.SchemaHeader;
import fix.dictionary.model.Template;
import fix.dictionary.model.UnknownMemberException;
import session2.TwimeSession;

import java.net.URI;
import java.util.List;

class SchemaFieldWriter {

    final CompileState context;

    SchemaFieldWriter(CompileState context) {
        this.context = context;
    }

    int writeSchemaFields(ValueSource source, NodeWrapper node) {

        // Created on first use and shared by every later source.
        if (context.emptyRecord == null) {
            context.emptyRecord = new IndexBuilder();
        }

        TwimeSession session = (TwimeSession) source.getSourceRef();

        if (source.getSourceType() != null && !source.getSourceType().getName().isEmpty()) {

            String schemaMessageType = source.getSourceType().getName();

            Schema schema = session.getCodec();

            // the message type is a template name or else a template id
            Template schemaFields = schema.findTemplateByName(schemaMessageType);

            // If the name is neither a template name nor a number, Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            if (schemaFields == null) {
                schemaFields = schema.findTemplateById(Integer.parseInt(schemaMessageType));
            }

            assert schemaFields != null;

            // Reordering happens before any field is added, so fields are added in template order.
            linkSchemaFields(source, schemaFields);

            int templateId = 0;

            SchemaHeader header = schema.getHeader();

            try {
                templateId = header.getAttribute("headerLength").toInt(); // the fields follow the message header
            } catch (MissingAttributeException e) {
                assert false : e;
            }

            // The headerLength value read above is passed as the third argument.
            IndexEntry record = context.emptyRecord.addEntry(session, schemaFields, templateId, node, context.options.getSourceId(source, false));

            for (LoopValue origField: (List<LoopValue>) source.getSymbols()) {

                // Checked before each symbol is resolved; once 64 fields are on the entry, the
                // next symbol ends the loop with one report.
                if (record.fieldCount() >= 64) {
                    context.reporter.reportTooManySchemaFields(64, source.getLocation());
                    break;
                }

                FieldContainer destField = resolveSchemaField(origField, schemaFields, session.getSchemaUri());

                if (destField == null) {
                    continue;
                }

                // Only FieldOccurrence children become fields, and other kinds, which must not be
                // ComponentEntry, are skipped. For example, an occurrence of length 4 is recorded
                // with 32.
                if (destField instanceof FieldOccurrence) {

                    FieldOccurrence schemaField = ((FieldOccurrence) destField);

                    record.addField(schemaField.getOffset(),
                        schemaField.getMember(), 8 * schemaField.getLength(), context.options.getFieldOffset(origField));

                } else {
                    assert !(destField instanceof ComponentEntry);
                }
            }

            // Returns the entry's getTcpIdx value; 0 is returned below when the source has no
            // named type.
            return record.getTcpIdx();
        }

        return 0;
    }

    /**
     * refParent, the session's schema URI, is used only in the reports.
     */
    private FieldContainer resolveSchemaField(LoopValue origField, ComponentContainer destLayout, URI refParent) {

        try {

            return destLayout.getChildByName(origField.getName());

        } catch (UnknownMemberException e) {

            // unknown by name: fall back to the field's tag number, if it has one
            int replace = origField.getTagNumber();

            if (replace == 0) {

                context.reporter.reportUnknownSchemaField(origField.getName(), refParent, origField.getSourcePosition());

                return null;

            } else {

                try {
                    return destLayout.getChild(replace);
                } catch (UnknownMemberException e2) {
                    context.reporter.reportUnknownSchemaFieldTag(origField.getName(), replace, refParent, origField.getLocation());
                    return null;
                }
            }
        }
    }

    /**
     * Reorders the source's fields to follow the order of the template.
     */

    private void linkSchemaFields(ValueSource source, Template schemaFields) {

        // Holds the last field moved, so each later match is placed right after it and the matched
        // fields end up together at the front in template order.
        LoopValue lastSchemaField = null;

        for (FieldContainer schemaField : schemaFields) {
            if (source.hasField(schemaField.getName())) {
                try {
                    LoopValue currentSchemaField = source.getField(schemaField.getName());
                    if (lastSchemaField == null) {
                        source.moveToFront(currentSchemaField);
                    } else {
                        source.moveAfter(currentSchemaField, lastSchemaField);
                    }
                    lastSchemaField = currentSchemaField;

                } catch (FieldReferenceException e) {
                    assert false : e;
                }
            }
        }
    }
}
