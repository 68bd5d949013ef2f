/*
 * Wraps license key bytes, given directly or read as hex text from a stream, and parses them once
 * at construction through CardKeyDecoder. A failed parse is stored as null, so isValid must be
 * checked before getExpirationDate or isExpired, which dereference the parsed result.
 */
package marketdata;

import codec.HexCodec;
import token.CardKeyDecoder;
import token.ChipAuthorization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseKey {
    public static final LicenseKey PLACEHOLDER = new LicenseKey(new byte[80]);
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final byte[] keyBytes;
    private final ChipAuthorization parsed;

    public LicenseKey(byte[] keyBytes) {
        this.keyBytes = keyBytes;
        this.parsed = parseKey();
    }

    public LicenseKey(InputStream rawStream) throws IOException {
        byte[] keyBytes = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(rawStream, ChipAuthorization.UTF8))) {
            String line;
            // the first non-empty, non-comment line holds the key in hex
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty())
                    continue;
                // An odd-length line is not decoded, yet the break below still stops the search,
                // so the key stays null and later lines are never tried.
                if (line.length() % 2 == 0)
                    keyBytes = HexCodec.decodeHexString(line, 16);
                break;
            }
        }
        // keyBytes stays null when the stream had no usable line; parsing is then skipped and the
        // key reports invalid.
        if ((this.keyBytes = keyBytes) == null)
            parsed = null;
        else
            parsed = parseKey();
    }

    private ChipAuthorization parseKey() {
        try {
            // The decoder rejects input that is not 80 bytes or fails its checksum; the catch
            // turns those and any other exception into null.
            return CardKeyDecoder.decode(this.keyBytes);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getKeyBytes() { return keyBytes; }

    public Date getExpirationDate() { return parsed.getExpirationDate(); }

    public boolean isExpired() {
        // Compares against the current wall-clock time, so the result can change between calls.
        return getExpirationDate().getTime() < System.currentTimeMillis();
    }

    public boolean isValid() { return parsed != null; }

    @Override
    public String toString() {
        return HexCodec.encodeHex(keyBytes, 16);
    }
}
