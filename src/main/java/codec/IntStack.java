package codec;

import java.util.Arrays;

/**
 * Manages an expandable {@code int} stack.
 */

public final class IntStack {

    /**
     * Only the first size entries are live. data.length is the capacity.
     */
    int[] data;
    int size;


    public static int[] prepend (int v0, int... v) {
        int[] value = new int [1 + v.length];
        value[0] = v0;
        System.arraycopy (v, 0, value, 1, v.length);
        return value;
    }

    public static int[] prependPair (int v0, int v1, int... v) {
        // A null varargs array yields just the two leading values.
        if (v == null) return new int [] { v0, v1 };

        int[] value = new int [2 + v.length];
        ((int[])value)[0] = v0;
        ((int[])value)[1] = v1;
        System.arraycopy (v, 0, value, 2, v.length);
        return value;
    }

    public static int[] concat (int[] a, int... b) {
        // With b null, a itself is returned, not a copy.
        if (b == null) return a;

        int[] result = Arrays.copyOf (a, a.length + b.length);
        System.arraycopy (b, 0, result, a.length, b.length);
        return result;
    }

    public static boolean contains (int[] a, int value) {
        return indexOf (a, value) < 0 ? false : true;
    }

    public static int indexOf (int[] a, int value) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == value) return i;
        }

        return -1;
    }

    public static int max (int[] a) {
        // Reads a[0] first, so an empty array throws instead of returning a value.
        int max = a[0];

        for (int i = 1; i < a.length; i++) {
            if (max < a[i]) max = a[i];
        }

        return max;
    }

    public static int sum (int[] a) {
        // Starts from a[0], so an empty array throws instead of summing to 0.
        int sum = a[0];

        for (int i = 1; i < a.length; i++) {
            sum += a[i];
        }

        return sum;
    }


    public IntStack (int size) {
        // Capacity must be positive, so an exact copy of an empty stack trips this assert.
        assert (size > 0);
        data = new int[size];
    }

    /**
     * An exact copy sizes the buffer to the live count. Otherwise it keeps the source capacity.
     */
    public IntStack (IntStack stack, boolean isExact) {
        this (isExact ? stack.size : stack.data.length);

        System.arraycopy (stack.data, 0, data, 0, stack.size);
        size = stack.size;
    }

    public void append (int arg) {
        set (size, arg);
    }

    /**
     * Zeroes only the live slots. Entries left behind by earlier pops are not touched.
     */
    public void clear () {
        for (int i = 0; i < size; i++) {
            data[i] = 0;
        }
        size = 0;
    }

    public IntStack copy () {
        return new IntStack (this, false);
    }

    public boolean contains (int x) {
        for (int i = 0; i < size; i++) {
            if (data[i] == x) return true;
        }

        return false;
    }

    public int get (int index) {
        assert (index < size);

        return data[index];
    }

    /**
     * Grows to minCapacity plus 10 spare slots. For example, set at index 8 with capacity 8 gives
     * capacity 18.
     */
    private void grow (int minCapacity) {
        // Guarantee SOME number of positions are left over
        final int GUARANTEED = 10;

        int[] newData = new int [minCapacity + GUARANTEED];
        System.arraycopy (data, 0, newData, 0, data.length);
        data = newData;
    }

    public boolean isEmpty () {
        return size == 0;
    }

    public int peek () {
        assert (size > 0);
        return data[size - 1];
    }

    public int pop () {
        assert (size > 0);

        int result = peek();
        size--;
        return result;
    }

    public void push (int arg) {
        append (arg);
    }

    public void set (int index, int value) {
        if (index >= data.length) {
            // Setting past size raises size to index + 1. Skipped slots keep whatever data already
            // holds.
            grow (index);
        }

        data[index] = value;
        size = Math.max (size, index + 1);
    }

    public int size () {
        return size;
    }

    /**
     * May return the backing array itself, so writes to the result change the stack.
     */
    public int[] toArray (boolean isExact) {
        return isExact
            && size < data.length ? Arrays.copyOf (data, size)
                                  : data;
    }

    public int[] toArrayOfLength (int length) {
        // Returns the backing array itself when its length already matches.
        if (length == data.length) return data;
        assert (length <= size);
        return Arrays.copyOf (data, length);
    }

    @Override
    public String toString () {
        // noi is the last live index, so -1 means the stack is empty.
        int noi = size - 1;

        if (noi == -1) return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append ('[');
        for (int i = 0; ; i++) {
            sb.append (data[i]);
            if (i == noi) {
                sb.append (']');
                return sb.toString();
            }

            sb.append (", ");
        }
    }

    @Override
    public Object clone () {
        return copy();
    }

}
