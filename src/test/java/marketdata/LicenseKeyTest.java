package marketdata;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {

    private static LicenseKey read(String name) throws IOException {
        try (InputStream in = LicenseKeyTest.class.getResourceAsStream("/licence/" + name)) {
            return new LicenseKey(in);
        }
    }

    @Test
    void invalidKeys() throws IOException {
        assertFalse(read("comments-only.key").isValid());
        assertFalse(read("odd-length.key").isValid());
        assertFalse(read("bad-checksum.key").isValid());
    }

    @Test
    void placeholderIsValidAndExpired() {
        assertTrue(LicenseKey.PLACEHOLDER.isValid());
        assertTrue(LicenseKey.PLACEHOLDER.isExpired());
    }
}
