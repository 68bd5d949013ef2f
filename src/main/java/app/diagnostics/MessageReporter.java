/*
 * Turns each diagnostic condition into one call of the inherited report with a fixed integer code,
 * a source location and the values its message template needs. Most methods pass their arguments
 * through unchanged. Some first derive text: a kind label from Messages, a type name, a version's
 * begin string, a URI string, or a summary of a list or tag array. The class also supplies the two
 * hooks it overrides: severityFor sorts codes into warnings and errors, and formatMessage renders
 * templates through Messages.format. It keeps no state of its own beyond what AbstractReporter
 * holds.
 */
package app.diagnostics;

import diagnostics.AbstractReporter;
import diagnostics.DiagnosticSink;
import diagnostics.Severity;
import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.Expression;
import expr.Node2;
import expr.StringValue;
import fix.dictionary.FixVersion;
import memory.Region;
import app.parse.SourceSpan;
import app.parse.Span;
import app.render.TagKind;
import app.render.XmlTagType;
import types.DataType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Concrete reporter with message templates.
 */
public class MessageReporter extends AbstractReporter
{
    /**
     * Chains to the sink constructor with null, so AbstractReporter alone decides how a reporter
     * without a sink behaves.
     */
    public MessageReporter ()
    {
        this (null);
    }

    public MessageReporter (DiagnosticSink sink)
    {
        super (sink);
    }

    public void reportHint (String stmt, Span span)
    {
        report (33554433, span, stmt);
    }

    public void reportSelfAssignment (Object block, Span span)
    {
        report (16777324, span, Messages.describeExpression(block));
    }

    public void reportUnknownValue (String first, String second, Span span)
    {
        report (-2147483398, span, first, second);
    }

    public void reportAlert (String stmt, Span span)
    {
        report (-2147483317, span, stmt);
    }

    public void reportNoteAt (String msg, SourceSpan span)
    {
        report (-2147483295, span);
    }

    /**
     * Only the listed codes are warnings; everything else is an error.
     */
    @Override
    protected Severity severityFor (int code)
    {
        // The warning codes belong to reportMismatch, reportPop, reportWarning, reportSizePair,
        // reportSync and reportSpanPair, so a new method that reuses one of these codes also
        // reports a warning.
        switch (code)
        {
            case -2147483397:
            case -2147483390:
            case -2147483380:
            case -2147483372:
            case -2147483370:
            case 271:
                return Severity.WARNING;
            default:
                return Severity.ERROR;
        }
    }

    public void reportSync (Span span)
    {
        report (-2147483370, span);
    }

    /**
     * Shares one code with reportSource, reportScope, reportOwner, reportType, reportSymbol,
     * reportPathwise, reportRef, reportDetail and reportLabel. They differ only in the kind text
     * passed first, so the template receives the kind and then the name.
     */
    public void reportTarget (String name, Span span)
    {
        report (-2147483443, span, Messages.targetKind(), name);
    }

    public void reportSource (String name, Span span)
    {
        report (-2147483443, span, Messages.valueKind(), name);
    }

    public void reportScope (String name, Span span)
    {
        report (-2147483443, span, Messages.scopeKind(), name);
    }

    public void reportDuplicateKey (String key, Span span)
    {
        report (-2147483404, span, key);
    }

    public void reportOwner (String name, Span span)
    {
        report (-2147483443, span, Messages.ownerKind(), name);
    }

    public void reportType (String name, Span span)
    {
        report (-2147483443, span, Messages.typeKind(), name);
    }

    public void reportSymbol (String name, Span span)
    {
        report (-2147483443, span, Messages.symbolKind(), name);
    }

    public void reportOffset (String text, Span span)
    {
        report (-2147483436, span, text);
    }

    public void reportAtMark (String msg, SourceSpan span)
    {
        report (-2147483363, span, msg);
    }

    public void reportNotice (Span span)
    {
        report (-2147483442, span);
    }

    public void reportPathwise (String name, Span span)
    {
        report (-2147483443, span, Messages.pathKind(), name);
    }

    public void reportUnusedOverride (String text, Span span)
    {
        report (-2147483347, span, text);
    }

    public void reportNonConstantValue (Span span)
    {
        report (-2147483346, span);
    }

    public void reportDuplicateTag (String mdata0, String mdata1, int index, Span span)
    {
        report (-2147483334, span, mdata0, mdata1, index);
    }

    public void reportPlain (String msg, Span span)
    {
        report (227, span, msg);
    }

    public void reportIgnored (String mdata, Span span)
    {
        report (-2147483432, span);
    }

    public void reportRef (String name, Span span)
    {
        report (-2147483443, span, Messages.refKind(), name);
    }

    public void reportDetail (String name, Span span)
    {
        report (-2147483443, span, Messages.detailKind(), name);
    }

    public void reportLabel (String name, Span span)
    {
        report (-2147483443, span, Messages.labelKind(), name);
    }

    /**
     * Uses the same code as reportRetryAt, which takes a SourceSpan instead of a Span.
     */
    public void reportRetry (Span span)
    {
        report (-2147483359, span);
    }

    public void reportStart (Span span)
    {
        report (-2147483417, span);
    }

    public void reportEof (Span span)
    {
        report (-2147483447, span);
    }

    public void reportPop (Span span)
    {
        report (-2147483390, span);
    }

    public void reportFlush (Span span)
    {
        report (-2147483406, span);
    }

    public void reportMismatch (String mdata0, String mdata1, Span span)
    {
        report (-2147483397, span, mdata0, mdata1);
    }

    public void reportRange (long first, long second, Span span)
    {
        report (-2147483408, span, first, second);
    }

    /**
     * Maps a tag name to the Messages text for its kind. Any kind other than ATTR, OPEN_TAG or
     * CLOSE_TAG leaves msg null, and callers then pass that null on as a message argument.
     */
    private String textForTag (String tgname, TagKind tagKind)
    {
        String msg = null;

        switch (tagKind) {
            case ATTR:      msg = Messages.attributeText(tgname); break;
            case OPEN_TAG:  msg = Messages.openTagText(tgname); break;
            case CLOSE_TAG: msg = Messages.closeTagText(tgname); break;
            default: break;
        }

        return msg;
    }

    /**
     * Routes every template through Messages.format with the same argument array the report call
     * received, so argument order in each report call must match its template's placeholders.
     */
    @Override
    protected String formatMessage (String template, Object... fmtArgs)
    {
        return Messages.format(template, fmtArgs);
    }

    public void reportCoords (int mode, int count, Span span)
    {
        report (-2147483401, span, count);
    }

    public void reportBegin (Span span)
    {
        report (-2147483387, span);
    }

    /**
     * The location comes from the node itself, so node must not be null; describeNode supplies the
     * message text.
     */
    public void reportNode (Node2 node)
    {
        report (536870919, node.getSpan(), Messages.describeNode(node));
    }

    public void reportDuplicateAdapter (String name, Span span)
    {
        report (269, span, name);
    }

    /**
     * Both the location and the reported text are taken from the StringValue.
     */
    public void reportTree (StringValue strcode)
    {
        report (-2147483383, strcode.getSpan(), strcode.getText());
    }

    public void reportEmptyLine (Span span)
    {
        report (-2147483445, span);
    }

    public void reportDone (Span span)
    {
        report (-2147483427, span);
    }

    public void reportSealed (String str, Span span)
    {
        report (-2147483318, span, str);
    }

    /**
     * Differs from reportList only in its code. Both render the argument array through
     * Messages.argumentsText and put it after the function name.
     */
    public void reportArgs (String func, Object[] args, Span span)
    {
        report (-2147483394, span, func, Messages.argumentsText(args));
    }

    public void reportEnter (Expression inner, Span span)
    {
        report (1073741833, span);
    }

    public void reportLeave (Expression inner, Span span)
    {
        report (1073741834, span);
    }

    public void reportFinish (Span span)
    {
        report (536870929, span);
    }

    /**
     * When tagKind is not one of the three handled kinds, the message argument passed here is
     * null.
     */
    public void reportTag (String path, TagKind tagKind, Span span)
    {
        String msg = textForTag (path, tagKind);
        report (-2147483396, span, msg);
    }

    public void reportList (String func, Object[] args, Span span)
    {
        report (-2147483395, span, func, Messages.argumentsText(args));
    }

    public void reportWarn (String stmt, Span span)
    {
        report (-2147483416, span, stmt);
    }

    public void reportMarkAt (String mark, SourceSpan span)
    {
        report (-2147483373, span);
    }

    public void reportBlockDirect (Expression expr)
    {
        report (-2147483374, expr.getSpan(), Messages.describeExpression(expr));
    }

    /**
     * names is a raw List cast to List<ColumnAccess>. An element of another type throws
     * ClassCastException inside the loop, before anything is reported. Each column contributes the
     * name of its operator, in list order, and an empty list still reports with an empty name
     * list.
     */
    public void reportMatches (List names, Span span)
    {
        List<Object> list = new ArrayList<>(names.size());

        for (ColumnAccess name : (List<ColumnAccess>) names)
            list.add (name.getOp().getName());

        report (-2147483422, span, Messages.namesText(list));
    }

    public void reportUnknownAdapter (String name, Span span)
    {
        report (-2147483415, span, name);
    }

    public void reportUnknownField (String argName, String mdata, Span span)
    {
        report (-2147483402, span, argName, mdata);
    }

    public void reportTriple (String f1, String f2, String f3, Span span)
    {
        report (-2147483376, span, f1, f2, f3);
    }

    public void reportPairAlt (String optName, String optValue, Span span)
    {
        report (-2147483403, span, optName, optValue);
    }

    /**
     * The arguments are passed in swapped order, so the template's first value is second and its
     * second is first.
     */
    public void reportUnknownDictionaryField (String first, Object second, Span span)
    {
        report (-2147483423, span, second, first);
    }

    public void reportNotScalar (String arg, Span span)
    {
        report (-2147483411, span, arg);
    }

    public void reportPairFlag (int code, int other, Span span)
    {
        report (-2147483393, span, code);
    }

    public void unexpectedReference (String method, String pair, Span span)
    {
        report (-2147483384, span, method, pair);
    }

    public void reportSkip (Span span)
    {
        report (536870930, span);
    }

    public void reportOverflow (String msg, Span span)
    {
        report (228, span, msg);
    }

    /**
     * Reports the two type names rather than the DataType objects, so a null leftType or rightType
     * throws NullPointerException before report is reached.
     */
    public void reportPairOf (String errorCode, DataType leftType, DataType rightType, Span span)
    {
        report (1073741835, span, errorCode, leftType.getName(), rightType.getName());
    }

    public void reportReady (Span span)
    {
        report (536870915, span);
    }

    public void reportUnrecognized (String str, Span span)
    {
        report (-2147483405, span, str);
    }

    public void reportAbort (Span span)
    {
        report (536870916, span);
    }

    /**
     * Uses the same labelKind text as reportLabel and reportLabelMismatch, each under its own
     * code.
     */
    public void reportKind (String name, Span span)
    {
        report (-2147483439, span, Messages.labelKind(), name);
    }

    public void reportLabelMismatch (String name, Span span)
    {
        report (-2147483438, span, Messages.labelKind(), name);
    }

    public void reportUnknownColumn (String mdata, Span span)
    {
        report (-2147483361, span, mdata);
    }

    public void missingValue (String msg, Span span)
    {
        report (-2147483381, span, msg);
    }

    public void reportUnused (String name, Span span)
    {
        report (-2147483430, span);
    }

    public void reportDuplicate (String clsname, Span span)
    {
        report (-2147483435, span, clsname);
    }

    public void reportSizePair (int s0, int s1, Span span)
    {
        report (-2147483372, span, s0, s1);
    }

    public void reportLimit (String name, Span span)
    {
        report (-2147483426, span, name);
    }

    public void reportNew (Span span)
    {
        report (-2147483425, span);
    }

    /**
     * Like reportPairOf, but with a single operand type, whose name is reported after errorCode.
     */
    public void reportOperand (String errorCode, DataType type, Span span)
    {
        report (1073741836, span, errorCode, type.getName());
    }

    public void invalidElement (String pkgname, Span span)
    {
        report (-2147483382, span, pkgname);
    }

    public void reportUnknownMember (String name, String expected, Span span)
    {
        report (-2147483418, span, name, expected);
    }

    public void reportTextAt (String kind, String limit, SourceSpan span)
    {
        report (-2147483365, span, kind, limit);
    }

    public void reportTagValue (String val, Span span)
    {
        report (-2147483399, span, val);
    }

    public void unknownElement (String name, Span span)
    {
        report (-2147483389, span, name);
    }

    public void reportPosPair (int s0, int s1, Span span)
    {
        report (-2147483407, span, s0, s1);
    }

    public void reportUnknownPrefix (String tag, Span span)
    {
        report (-2147483385, span, tag);
    }

    public void reportCleared (Span span)
    {
        report (-2147483388, span);
    }

    public void reportIgnoredName (String name, Span span)
    {
        report (-2147483428, span);
    }

    public void reportTagValueAt (String mdata, Span span)
    {
        report (-2147483362, span, mdata);
    }

    public void reportTagPair (String arg0, String arg1, Span span)
    {
        report (-2147483364, span, arg0, arg1);
    }

    public void reportLast (Span span)
    {
        report (-2147483360, span);
    }

    public void reportMissingFilter (String msg, Span span)
    {
        report (-2147483448, span, msg);
    }

    public void reportFirst (Span span)
    {
        report (-2147483429, span);
    }

    public void reportRecordError (String info, String tgName, Span span)
    {
        report (-2147483412, span, info, tgName);
    }

    public void reportPath (String pkgname, Span span)
    {
        report (270, span, pkgname);
    }

    public void reportEnd (Span span)
    {
        report (-2147483434, span);
    }

    public void reportUnclosed (Span span)
    {
        report (-2147483433, span);
    }

    /**
     * Overloads reportUnknownField by parameter list. Calling it with a literal null as the second
     * argument also matches the FixVersion overload, and Java rejects that call as ambiguous.
     */
    public void reportUnknownField (String ln0, String ln1, String ln2, Span span)
    {
        report (16777325, span, ln0, ln1, ln2);
    }

    public void reportIdentifier (String msg, Span span)
    {
        report (-2147483440, span, msg);
    }

    /**
     * The reported value is the name of the leaf expression's type, so leaf and its type must both
     * be non-null.
     */
    public void reportSized (Expression leaf, Span span)
    {
        report (-2147483369, span, leaf.getType().getName());
    }

    public void reportTagFlush (Span span)
    {
        report (-2147483414, span);
    }

    public void reportNote (Span span)
    {
        report (16777323, span);
    }

    public void reportIndexPair (int sizeC, int sizeE, Span span)
    {
        report (-2147483410, span, sizeC, sizeE);
    }

    /**
     * Chooses the code from the region: GLOBAL has its own code, INPUT and OUTPUT share one, and
     * INDEX has a third. In every case region.size() is the only template argument. For example,
     * Region.OUTPUT reports under the INPUT/OUTPUT code with OUTPUT's size. Any other region
     * reports nothing.
     */
    public void reportScopeKind (Region region, Span span)
    {
        switch (region)
        {
            case GLOBAL:
                report (-2147483392, span, region.size());
                break;
            case INPUT: case OUTPUT:
                report (-2147483367, span, region.size());
                break;
            case INDEX:
                report (-2147483366, span, region.size());
                break;
            default:
                break;
        }
    }

    public void reportCount (int index, int count, Span span)
    {
        report (-2147483400, span, count);
    }

    public void reportCodeOnly (int start, int end, Span span)
    {
        report (-2147483444, span, start, end);
    }

    /**
     * The statement's toString output is the message text, so changes to that method change the
     * reported wording.
     */
    public void reportLeafNode (BaseExpr2 stmt)
    {
        report (-2147483413, stmt.getSpan(), stmt.toString());
    }

    public void reportWarning (Span span)
    {
        report (-2147483380, span);
    }

    /**
     * Has no location parameter, so Span.NONE is passed as the location.
     */
    public void checkIndexes (int lc0, int lc1)
    {
        report (-2147483375, Span.NONE, lc0, lc1);
    }

    public void reportStop (Span span)
    {
        report (-2147483368, span);
    }

    public void reportTooManySchemaFields (int id, Span span)
    {
        report (-2147483431, span);
    }

    public void reportNoop (int size, int offset, Span span)
    {
        // Intentionally reports nothing.
    }

    public void reportTooManyFields (int errorCode, Span span)
    {
        report (-2147483313, span, errorCode);
    }

    public void reportTooManyMessageTypes (int level, Span span)
    {
        report (-2147483332, span, level);
    }

    public void reportTooManyOffsetFields (int depth, Span span)
    {
        report (-2147483333, span, depth);
    }

    public void tooFewElements (int length, Span span)
    {
        report (-2147483296, span, length);
    }

    /**
     * With assertions enabled, every call throws AssertionError. With them disabled, the call has
     * no effect and nothing is reported.
     */
    public void assertIndexes (int lc0, int lc1)
    {
        assert (false);
    }

    public void reportNodeIndex (int x, int y, Span span)
    {
        report (-2147483409, span, x, y);
    }

    /**
     * The left type's name goes before the right type's name, matching the placeholder order of
     * this code's template.
     */
    public void reportOperands (DataType leftType, DataType rightType, Span span)
    {
        report (1073741832, span, leftType.getName(), rightType.getName());
    }

    public void reportInvalidConstant (String expected, String arg0Literal, Span span)
    {
        report (-2147483386, span, expected, arg0Literal);
    }

    public void reportTagClose (String mdata, Span span)
    {
        report (-2147483441, span, mdata);
    }

    public void reportLineAt (String msg, SourceSpan span)
    {
        report (33554451, span, msg);
    }

    /**
     * The URI is converted with toString before reporting, so a null uri throws
     * NullPointerException. reportUri and reportUriIndex pass the URI object itself instead.
     */
    public void reportLocated (String method, int argIndex, String arg0Literal, URI uri, Span span)
    {
        report (-2147483315, span, method, argIndex, arg0Literal, uri.toString());
    }

    public void reportLinked (String method, String arg0Literal, URI uri, Span span)
    {
        report (-2147483314, span, method, arg0Literal, uri.toString());
    }

    public void reportJoined (String methodName, String errorCode, Span span)
    {
        report (-2147483316, span, methodName, errorCode);
    }

    public void reportHintPair (String first, String second, Span span)
    {
        report (33554446, span, first, second);
    }

    public void reportHintName (String name, Span span)
    {
        report (33554447, span, name);
    }

    public void reportTagEmpty (String mdata, Span span)
    {
        report (-2147483348, span, mdata);
    }

    public void reportInfo (String msg, Span span)
    {
        report (16777326, span, msg);
    }

    public void reportTagText (String mdata, Span span)
    {
        report (536870914, span, mdata);
    }

    public void reportNoteName (String name, Span span)
    {
        report (67108877, span, name);
    }

    public void reportTypeName (String name, Span span)
    {
        report (1073741840, span, name);
    }

    public void reportInfoPair (String first, String second, Span span)
    {
        report (16777327, span, first, second);
    }

    public void reportSpanPair (int x, int y, Span span)
    {
        report (271, span, x, y);
    }

    /**
     * Reports only the single text built for tgname and tagKind, which is null for an unhandled
     * kind.
     */
    public void reportTagCode (String tgname, TagKind tagKind, Span span)
    {
        report (-2147483446, span, textForTag(tgname, tagKind));
    }

    public void reportTagGroup (String tgname, TagKind tagKind, XmlTagType[] tags, Span span)
    {
        // Each list is sized to the whole array because any one kind may hold every tag.
        List<XmlTagType> attrList = new ArrayList<>(tags.length);
        List<XmlTagType> openList = new ArrayList<>(tags.length);
        List<XmlTagType> closeList = new ArrayList<>(tags.length);

        // Tags whose kind is none of the three are dropped and appear in no group.
        for (XmlTagType tag : tags)
        {
            switch (tag.getKind())
            {
                case ATTR: attrList.add (tag); break;
                case OPEN_TAG: openList.add (tag); break;
                case CLOSE_TAG: closeList.add (tag); break;
                default: break;
            }
        }

        // Stays null if no tag falls into any group, and that null is passed to report as the
        // second argument.
        String tagAllText = null;

        // Groups are joined in a fixed order: attributes, then open tags, then close tags. Each
        // group uses the singular Messages text for one tag and the plural text for more. For
        // example, tags [ATTR a, OPEN_TAG b, OPEN_TAG c] give attributeText(a) joined with
        // openTagsText([b, c]), with nothing added for close tags.
        if (!attrList.isEmpty())
        {
            if (attrList.size() == 1)
                tagAllText = join (tagAllText, Messages.attributeText(attrList.get(0)));
            else
                tagAllText = join (tagAllText, Messages.attributesText(attrList));
        }

        if (!openList.isEmpty())
        {
            if (openList.size() == 1)
                tagAllText = join (tagAllText, Messages.openTagText(openList.get(0)));
            else
                tagAllText = join (tagAllText, Messages.openTagsText(openList));
        }

        if (!closeList.isEmpty())
        {
            if (closeList.size() == 1)
                tagAllText = join (tagAllText, Messages.closeTagText(closeList.get(0)));
            else
                tagAllText = join (tagAllText, Messages.closeTagsText(closeList));
        }

        // The first argument describes the tag being reported and the second lists the tags found,
        // grouped by kind.
        report (-2147483419, span, textForTag(tgname, tagKind), tagAllText);
    }

    public void reportFlag (String mdata, Span span)
    {
        report (-2147483391, span, mdata);
    }

    public void reportBreak (Span span)
    {
        report (-2147483371, span);
    }

    /**
     * Reports the version's begin string rather than the FixVersion object, so reqTS must be
     * non-null. reportIndexedVersion and the FixVersion overload of reportUnknownField follow the
     * same rule.
     */
    public void reportVersion (String loc, FixVersion reqTS, Span span)
    {
        report (-2147483337, span, loc, reqTS.getBeginString());
    }

    public void reportIndexedVersion (String loc, int index, FixVersion reqTS, Span span)
    {
        report (-2147483336, span, loc, index, reqTS.getBeginString());
    }

    public void reportUnknownField (String loc, FixVersion reqTS, Span span)
    {
        report (-2147483335, span, loc, reqTS.getBeginString());
    }

    /**
     * Passes the URI object directly, leaving its rendering to Messages.format.
     */
    public void reportUriIndex (String mode, int index, URI importUri, Span span)
    {
        report (-2147483297, span, mode, importUri);
    }

    public void reportUri (String mode, URI importUri, Span span)
    {
        report (-2147483298, span, mode, importUri);
    }

    public void reportUriAt (String msg, URI importUri, SourceSpan span)
    {
        report (-2147483294, span, msg);
    }

    public void reportUnresolved (String name, Span span)
    {
        report (-2147483338, span, name);
    }

    public void reportRetryAt (SourceSpan span)
    {
        report (-2147483359, span);
    }

    public void reportHintEnd (Span span)
    {
        report (16777322, span);
    }

    public void reportNothing (String msg, Span span)
    {
        // Intentionally reports nothing.
    }

    /**
     * Like the other reportUnknown*Tag methods, this passes the name first and the numeric tag
     * second, followed by its context values in parameter order.
     */
    public void reportUnknownDictionaryFieldTag (String name, int tag, Object source, Span span)
    {
        report (-2147483288, span, name, tag, source);
    }

    public void reportUnknownFieldTag (String name, int tag, String path, String session, Span span)
    {
        report (-2147483287, span, name, tag, path, session);
    }

    /**
     * Passes the parent schema URI as an object, so its text is whatever Messages.format produces
     * for a URI.
     */
    public void reportUnknownSchemaField (String name, URI parent, Span span)
    {
        report (-2147483286, span, name, parent);
    }

    public void reportUnknownSchemaFieldTag (String name, int tag, URI parent, Span span)
    {
        report (-2147483285, span, name, tag, parent);
    }
}
