/*
 * Lists exchanges, each with a lowercase code taken from its name and a time zone resolved once at
 * construction; fromCode scans VALUES for an exact code match and returns null otherwise.
 */
package marketdata;

import java.util.TimeZone;

public enum Exchange {
    MOEX("Europe/Moscow"),
    CME("America/Chicago"),
    NYSE("America/New_York"),
    LSE("Europe/London");

    static Exchange[] VALUES = values();

    public static Exchange fromCode(String code) {
        for (Exchange v : VALUES)
            if (code.equals(v.code))
                return v;
        return null;
    }

    public static String[] codes() {
        String[] result = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
            result[i] = VALUES[i].code;
        return result;
    }

    private Exchange(String timeZone) {
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID rather than failing.
        this.timeZone = TimeZone.getTimeZone(timeZone);
    }

    private final String code = name().toLowerCase();
    private final TimeZone timeZone;
}
