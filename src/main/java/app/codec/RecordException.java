package app.codec;

/**
 * Thrown when a key value does not fit the record of the instrument table.
 */
class RecordException extends Exception
{
    private final String value;
    private final String detail;

    RecordException(String value, String detail)
    {
        super(value + ": " + detail);
        this.value = value;
        this.detail = detail;
    }

    String getValue()
    {
        return value;
    }

    String getDetail()
    {
        return detail;
    }
}
