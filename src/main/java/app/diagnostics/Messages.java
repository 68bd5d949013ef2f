package app.diagnostics;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides translated diagnostic messages.
 */
@SuppressWarnings("all")
class Messages extends diagnostics.Messages {
   /**
    * Loaded once when the class initializes, from a bundle named after this class's fully
    * qualified name; getBundle throws MissingResourceException if no such bundle exists.
    */
   private static final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName());

   /**
    * Returns a message identified by {@code key}, falling back to the parent
    * lookup if this bundle has no message for it.
    */
   protected static String getMessage(String key) {
      try {
         return bundle.getString(key);
      }
      catch (MissingResourceException e) {
         // Only keys absent from this bundle reach the parent lookup, so a key defined here
         // overrides the parent's text.
         return diagnostics.Messages.lookupMessage(key);
      }
   }

   /**
    * Returns a message identified by {@code key}, formatted using the
    * specified array of {@code arguments}, or unformatted if
    * {@code arguments} is null.
    */
   protected static String format(String key, Object... arguments) {
      String result = getMessage(key);
      // A null array returns the pattern untouched, so quotes and braces in it are not processed
      // by MessageFormat.
      return arguments == null ? result : MessageFormat.format(result, arguments);
   }

   /** Describes an expression in a message. */
   static String describeExpression(Object expression) {
      // The argument's static type is Object, so a null expression is still wrapped as one
      // argument and formatted, not passed as a null array.
      return format("describe.expression", expression);
   }

   /** Describes a statement or expression node in a message. */
   static String describeNode(Object node) {
      return format("describe.node", node);
   }

   static String targetKind() {
      return getMessage("kind.target");
   }

   static String valueKind() {
      return getMessage("kind.value");
   }

   static String scopeKind() {
      return getMessage("kind.scope");
   }

   static String ownerKind() {
      return getMessage("kind.owner");
   }

   static String typeKind() {
      return getMessage("kind.type");
   }

   static String symbolKind() {
      return getMessage("kind.symbol");
   }

   static String pathKind() {
      return getMessage("kind.path");
   }

   static String refKind() {
      return getMessage("kind.ref");
   }

   static String detailKind() {
      return getMessage("kind.detail");
   }

   static String labelKind() {
      return getMessage("kind.label");
   }

   /** Names an attribute in a message. */
   static String attributeText(Object name) {
      return format("tag.attribute", name);
   }

   /** Names an open tag in a message. */
   static String openTagText(Object name) {
      return format("tag.open", name);
   }

   /** Names a close tag in a message. */
   static String closeTagText(Object name) {
      return format("tag.close", name);
   }

   static String attributesText(java.util.List names) {
      return format("tag.attributes", joinList(names));
   }

   static String openTagsText(java.util.List names) {
      return format("tag.opens", joinList(names));
   }

   static String closeTagsText(java.util.List names) {
      return format("tag.closes", joinList(names));
   }

   /** Lists the types of call arguments, e.g. {@code (int32, string)}. */
   static String argumentsText(Object[] arguments) {
      // An empty array gives "()"; null elements print as "null".
      StringBuilder text = new StringBuilder("(");
      for (int i = 0; i < arguments.length; i++) {
         if (i > 0)
            text.append(", ");
         text.append(arguments[i]);
      }
      return text.append(')').toString();
   }

   static String namesText(java.util.List names) {
      return joinList(names);
   }

   private Messages() {}
}
