/*
 * Formats user-visible text from a resource bundle named after this class. Each public helper
 * picks a numeric string key, looks up that key's pattern and fills it through MessageFormat.
 * Missing keys degrade to "!key!" instead of failing. List helpers fold their items pairwise
 * through two list patterns. The protected constructor only allows subclassing.
 */
package diagnostics;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    ////////////////////////////////////////////////////////////////
    //                      Resource Keys                         //
    ////////////////////////////////////////////////////////////////

    private static final String MESSAGE_KEY_1000 = String.valueOf (1000);


    /**
     * Each key is the decimal string of its number, matched against the bundle's property names.
     */
    private static final String MESSAGE_KEY_1001 = String.valueOf (1001);


    private static final String MESSAGE_KEY_1002 = String.valueOf (1002);


    private static final String MESSAGE_KEY_1003 = String.valueOf (1003);


    private static final String MESSAGE_KEY_1004 = String.valueOf (1004);


    private static final String MESSAGE_KEY_1005 = String.valueOf (1005);


    private static final String MESSAGE_KEY_1006 = String.valueOf (1006);


    private static final String MESSAGE_KEY_1007 = String.valueOf (1007);


    private static final String MESSAGE_KEY_1008 = String.valueOf (1008);


    private static final String MESSAGE_KEY_1009 = String.valueOf (1009);


    private static final String MESSAGE_KEY_1010 = String.valueOf (1010);


    private static final String MESSAGE_KEY_1011 = String.valueOf (1011);


    private static final String MESSAGE_KEY_1012 = String.valueOf (1012);


    private static final String MESSAGE_KEY_1013 = String.valueOf (1013);


    private static final String MESSAGE_KEY_1014 = String.valueOf (1014);


    private static final String MESSAGE_KEY_1015 = String.valueOf (1015);


    private static final String MESSAGE_KEY_1016 = String.valueOf (1016);


    private static final String MESSAGE_KEY_1017 = String.valueOf (1017);


    private static final String MESSAGE_KEY_1018 = String.valueOf (1018);


    private static final String MESSAGE_KEY_1019 = String.valueOf (1019);


    private static final String MESSAGE_KEY_1020 = String.valueOf (1020);


    private static final String MESSAGE_KEY_1021 = String.valueOf (1021);


    ////////////////////////////////////////////////////////////////
    //                      Initialization                        //
    ////////////////////////////////////////////////////////////////

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle (
        Messages.class.getName()
    );

    /**
     * Fills pattern 1000 with the line number that ConsoleReporter puts in each excerpt header.
     */
    public static String formatIndex (int arg) {
        return formatPattern (MESSAGE_KEY_1000, arg);
    }

    public static String formatArgument (Object arg) {
        return formatPattern (MESSAGE_KEY_1015, arg);
    }

    /**
     * Joins the items first, so the pattern receives one combined string. The list must not be
     * empty.
     */
    public static String formatList (List items) {
        return formatPattern (MESSAGE_KEY_1016, joinList (items));
    }

    public static String formatHint (Object item) {
        return formatPattern (MESSAGE_KEY_1019, item);
    }

    public static String formatListHint (List items) {
        return formatPattern (MESSAGE_KEY_1020, joinList (items));
    }

    public static String formatLabeled (int item, String desc) {
        return formatPattern (MESSAGE_KEY_1002, item, desc);
    }

    /**
     * A missing key yields that key between exclamation marks, for example "!1006!". A missing
     * bundle already fails at class initialization, because getBundle throws
     * MissingResourceException.
     */
    protected static String lookupMessage (String key) {
        try {
            return BUNDLE.getString (key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }

    }

    /**
     * A null argument array skips MessageFormat and returns the pattern unchanged. Otherwise
     * placeholders such as {0} are filled and MessageFormat quote rules apply.
     */
    protected static String formatPattern (String key, Object... arg) {
        String value = lookupMessage (key);
        return arg == null ? value
                           : MessageFormat.format (value, arg);
    }

    /**
     * Requires at least one item, checked only by assertion. Example: [a, b, c] gives
     * 1014(1014(1013(a), b), c).
     */
    public static String joinList (List arguments) {
        assert (arguments.size() >= 1);

        if (arguments.size() < 2)
            return formatPattern (MESSAGE_KEY_1013, arguments.get (0));

        String result = formatPattern (MESSAGE_KEY_1013, arguments.get (0));
        for (int i = 1; i < arguments.size(); i++) {
            result = formatPattern (MESSAGE_KEY_1014, result, arguments.get (i));
        }


        return result;
    }

    /**
     * Same as joinList on the arguments as a list; AbstractReporter.join uses it to join two
     * strings.
     */
    public static String formatVarargs (Object... args) {
        return joinList (Arrays.asList (args));
    }

    /**
     * Patterns without arguments are returned directly, so MessageFormat quoting is not applied to
     * them.
     */
    public static String formatEmpty () {
        return lookupMessage (MESSAGE_KEY_1001);
    }

    public static String formatNone () {
        return lookupMessage (MESSAGE_KEY_1006);
    }

    public static String formatName (String name) {
        return formatPattern (MESSAGE_KEY_1008, name);
    }

    public static String formatUnknown () {
        return lookupMessage (MESSAGE_KEY_1007);
    }

    public static String formatSubject (Object item) {
        return formatPattern (MESSAGE_KEY_1017, item);
    }

    public static String formatListSubject (List items) {
        return formatPattern (MESSAGE_KEY_1018, joinList (items));
    }

    public static String formatCount (int item) {
        return formatPattern (MESSAGE_KEY_1009, item);
    }

    /**
     * Arguments fill {0} with the count, {1} with the error phrase and {2} with the warning
     * phrase.
     */
    public static String formatRange (int right, String left, String whole) {
        return formatPattern (MESSAGE_KEY_1012, right, left, whole);
    }

    /**
     * desc is null when nothing was emitted, and MessageFormat then renders it as "null".
     */
    public static String formatCountOf (int item, String desc) {
        return formatPattern (MESSAGE_KEY_1011, item, desc);
    }

    public static String formatOrdinalCount (int item) {
        return formatPattern (MESSAGE_KEY_1010, item);
    }

    public static String formatEntry (int item, String desc) {
        return formatPattern (MESSAGE_KEY_1003, item, desc);
    }

    protected Messages() {}

}
