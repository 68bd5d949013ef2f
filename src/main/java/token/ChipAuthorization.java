/*
 * Holds a decoded chip authorization's customer ID, expiration date, chip ID, attribute map and
 * revision, each set once by the constructor. equals compares all but the revision, and toString
 * prints the chip ID in hex.
 */
package token;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class ChipAuthorization {
    /**
     * LicenseKey uses this charset to read hex key text.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    final String customerId;
    final Date expirationDate;
    final long chipId;
    final Map attributes;
    final int revision;

    public ChipAuthorization(String customerId,
                             Date expirationDate,
                             long chipId,
                             Map attributes,
                             int revision)
    {
        this.customerId = customerId;
        this.expirationDate = expirationDate;
        this.chipId = chipId;
        this.attributes = attributes;
        this.revision = revision;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChipAuthorization))
            return false;
        ChipAuthorization that = (ChipAuthorization) obj;
        // The revision is not compared, so two authorizations differing only in revision are
        // equal; Objects.equals treats two null fields as equal.
        return Objects.equals(this.customerId, that.customerId)
                && Objects.equals(this.expirationDate, that.expirationDate)
                && this.chipId == that.chipId
                && Objects.equals(this.attributes, that.attributes);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    @Override
    public String toString() {
        // Long.toHexString prints a negative chip ID as its 16-digit two's-complement form; 255
        // prints as "ff".
        return "{ customerID: " + customerId + ", expirationDate: " + expirationDate + ", authorizedChipID: " +
                Long.toHexString(chipId) + "}";
    }
}
