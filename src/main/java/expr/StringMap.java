/*
 * A small map from strings to objects kept in two parallel arrays, searched linearly and grown by
 * one slot for each new key. Both arrays stay null until the first put.
 */
package expr;

import java.util.Arrays;

class StringMap {
    final String name;

    private String[] keys;

    private Object[] values;

    StringMap(String name) {
        this.name = name;
    }

    /**
     * Returns -1 when empty or absent; key.equals is called on the argument, so a null key throws
     * once any entry exists.
     */
    private int indexOf(String key) {
        if (keys == null) {
            return -1;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (key.equals(keys[i])) {
                return i;
            }
        }
        return -1;
    }

    public Object get(String key) {
        final int at = indexOf(key);
        // A missing key and a key stored with null both return null.
        return at < 0
            ? null
            : values[at];
    }

    public void put(String key, Object value) {
        // The first put creates one-element arrays.
        if (keys == null) {
            keys = new String[] { key };
            values = new Object[] { value };
            return;
        }

        final int at = indexOf(key);
        if (keys == null || at < 0) {
            // A new key grows both arrays by one and goes at the end, e.g. with 2 keys the arrays
            // become length 3 and the key lands at index 2; a known key has its value overwritten
            // in place.
            final String[] keysNew = Arrays.copyOf(keys, keys.length + 1);
            keysNew[keys.length] = key;
            keys = keysNew;

            final Object[] valuesNew =
                Arrays.copyOf(values, values.length + 1);
            valuesNew[values.length] = value;
            values = valuesNew;
        } else {
            values[at] = value;
        }
    }
}
