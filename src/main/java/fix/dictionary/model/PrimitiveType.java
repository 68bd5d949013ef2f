package fix.dictionary.model;

public enum PrimitiveType
{
    CHAR("char", 1),
    INT08("int8", 1),
    INT16("int16", 2),
    INT32("int32", 4),
    INT64("int64", 8),
    UINT08("uint8", 1),
    UINT16("uint16", 2),
    UINT32("uint32", 4),
    UINT64("uint64", 8),
    FLOAT("float", 4),
    DOUBLE("double", 8);

    final String typeName;
    final int size;

    private PrimitiveType(String typeName, int size)
    {
        this.typeName = typeName;
        this.size = size;
    }
}
