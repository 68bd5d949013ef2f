/*
 * Lists session reject reasons, each with a numeric code, a text and a FixVersion. The code and
 * text are wrapped once, as LongLiteral and StringValue, so they can be placed directly into
 * generated expressions. Constants are declared in alphabetical order, not code order.
 */
package session;

import expr.LongLiteral;
import expr.StringValue;
import fix.dictionary.FixVersion;

enum RejectReason {
  COMPID_PROBLEM(9, "CompID problem", FixVersion.FIX42),

  DECRYPTION_PROBLEM(7, "Decryption problem", FixVersion.FIX42),

  INCORRECT_DATA_FROMAT_FOR_VALUE(6, "Incorrect data format for value", FixVersion.FIX42),

  INCORRECT_NUMINGROUP_COUNT_FOR_REPEATING_GROUP(16, "Incorrect NumInGroup count for repeating group", FixVersion.FIX43),

  INVALID_MSGTYPE(11, "Invalid MsgType", FixVersion.FIX42),

  INVALID_TAG_NUMBER(0, "Invalid tag number", FixVersion.FIX42),

  NON_DATA_VALUE_INCLUDES_FIELD_DELIMETER(17, "Non 'data' value includes field delimeter (SOH character)", FixVersion.FIX43),

  OTHER(99, "Other", FixVersion.FIX44),

  REPEATING_GROUP_FIELDS_OUT_OF_ORDER(15, "Repeating group fields out of order", FixVersion.FIX43),

  REQUIRED_TAG_MISSING(1, "Required tag missing", FixVersion.FIX42),

  SENDINGTIME_ACCURACY_PROBLEM(10, "SendingTime accuracy problem", FixVersion.FIX42),

  SIGNATURE_PROBLEM(8, "Signature problem", FixVersion.FIX42),

  TAG_APPEARS_MORE_THAN_ONCE(13, "Tag appears more than once", FixVersion.FIX43),

  TAG_NOT_DEFINED_FOR_THIS_MESSAGE_TYPE(2, "Tag not defined for this message type", FixVersion.FIX42),

  TAG_SPECIFIED_OUT_OF_REQUIRED_ORDER(14, "Tag specified out of required order", FixVersion.FIX43),

  TAG_SPECIFIED_WITHOUT_A_VALUE(4, "Tag specified without a value", FixVersion.FIX42),

  UNDEFINED_TAG(3, "Undefined tag", FixVersion.FIX42),

  VALUE_IS_INCORRECT_FOR_THIS_TAG(5, "Value is incorrect (out of range) for this tag", FixVersion.FIX42),

  XML_VALIDATION_ERROR(12, "XML Validation error", FixVersion.FIX43);

  /**
   * The reject reason number as it appears in a reject message, for example 9 for COMPID_PROBLEM.
   */
  final LongLiteral code;

  final StringValue text;

  /**
   * The FIX version paired with each reason. Only FIX42, FIX43 and FIX44 occur here.
   */
  final FixVersion fixVersion;

  RejectReason(int code, String text, FixVersion fixVersion) {
    this.fixVersion = fixVersion;
    this.code = LongLiteral.of(code);
    this.text = StringValue.of(text);
  }
}
