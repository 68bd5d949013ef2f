/*
 * Packs long arrays into one flat numbering; append returns each array's starting offset, then
 * advances by its length, so offset 0 is never handed out.
 */
package app.codec;

import java.util.ArrayList;
import java.util.List;

class ArrayIndex
{
    private int offset = 1; //(0 is not used.)
    final List entries;

    public ArrayIndex(int valuesCount)
    {
        entries = new ArrayList(valuesCount);
    }

    public int append(long[] values)
    {
        int arrayOffset = offset;
        entries.add(values);
        offset += values.length;
        return arrayOffset;
    }
}
