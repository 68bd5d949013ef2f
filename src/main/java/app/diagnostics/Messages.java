package app.diagnostics;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides translated diagnostic messages.
 */
@SuppressWarnings("all")
class Messages extends diagnostics.Messages {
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
      return arguments == null ? result : MessageFormat.format(result, arguments);
   }

   private Messages() {}
}
