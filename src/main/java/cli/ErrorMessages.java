/*
 * Turns a Throwable into a short message for users. A FileNotFoundException always gives "file not
 * found". Any other IOException gives the text inside the first parentheses of its message, so
 * "/tmp/x (Permission denied)" yields "Permission denied". Otherwise the message is used, or
 * toString when the message is null.
 */
package cli;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorMessages {

    public static String getErrorMessage(Throwable e) {
        if(e instanceof FileNotFoundException) {
            // FileNotFoundException has filename in its message
            return "file not found";
        }

        String message = e.getMessage();
        if(e instanceof IOException) {
            // message likely contains detailed command/system-dependent reason, extract it
            if (message != null) {
                Pattern pattern = Pattern.compile("\\(([^\\)]+)\\)");
                Matcher matcher = pattern.matcher(message);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
            return message != null ? message : e.toString();
        }

        return message != null ? message : e.toString();
    }
}
