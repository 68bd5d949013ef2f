/*
 * Converts between bytes and base-16 text, where each byte becomes two lowercase hex digits and
 * each digit pair decodes back to one byte, from a whole array, a sub-range or an ASCII-encoded
 * string.
 */
package codec;

import java.nio.charset.Charset;

////////////////////////////////////////////////////////////////////////
//      Hex Codec                                                       //
////////////////////////////////////////////////////////////////////////

public class HexCodec {

    private static final Charset US_ASCII = Charset.forName ("US-ASCII");

    public static byte[] decodeHex (byte[] hex, int base) {
        return decodeHexRange (hex, 0, hex.length, base);
    }

    /**
     * Only base 16 is handled, and both the base and an even range length end - begin are checked
     * by assertions only. Example: the bytes '4','f' give c0 = 4 and c1 = 15, so the output byte
     * is 0x4F.
     */
    public static byte[] decodeHexRange (byte[] hex, int begin, int end, int base) {
        assert (base == 16);

        final int len = end - begin;
        assert (len % 2 == 0);
                            
        byte[] b = new byte [len / 2];
        for (int i = 0, j = 0; i < len; i += 2, j++) {
            // Convert the 2 hex digits into a single byte
            int c0 = Character.digit (hex[begin + i + 0], 16); assert (c0 < 16);
            int c1 = Character.digit (hex[begin + i + 1], 16); assert (c1 < 16);

            b[j] = (byte) (((c0 << 4) | c1) & 0xFF);
        }

        return b;
    }
    
    public static byte[] decodeHexString (String hex, int base) {
        return decodeHex (hex.getBytes (US_ASCII), base);
    }

    public static String encodeHex (byte[] b, int base) {
        assert (base == 16);

        char[] hex = new char [b.length * 2];
        for (int i = 0, j = 0; i < b.length; i++, j += 2) {
            // Convert each byte into TWO hex digits
            hex[j + 0] = Character.forDigit ((b[i] >> 4) & 0xf, 16);
            hex[j + 1] = Character.forDigit ((b[i] >> 0) & 0xf, 16);
        }

        return String.valueOf (hex);
    }
}
