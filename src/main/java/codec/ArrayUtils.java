/*
 * Helpers for object arrays: building a one-longer copy with a value in front, and testing
 * membership with null-aware equality.
 */
package codec;

import java.lang.reflect.Array;

public class ArrayUtils {
    
    /**
     * Keeps the runtime component type of the input, so prepending to a String[] yields a
     * String[].
     */
    private static Object[] newArray (Object[] array, int length) {
        return (Object[]) Array.newInstance (array.getClass().getComponentType(), length);
    }

    public static Object[] prepend (Object value, Object[] array) {
        Object[] result = newArray (array, 1 + array.length);
        result[0] = value;
        System.arraycopy (array, 0, result, 1, array.length);
        return result;
    }

    public static boolean contains (Object[] array, Object cmp) {
        if (cmp == null) {
            for (Object e : array) {
                if (e == null) return true;
            }
        } else {
            for (Object e : array) {
                if (cmp.equals (e)) return true;
            }
        }
        return false;
    }

}
