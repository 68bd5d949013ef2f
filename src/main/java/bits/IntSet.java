package bits;

import java.util.Arrays;

/**
 * A growable set of small non-negative integers, kept as a bit vector.
 * The mutators that combine sets return whether the set changed.
 */
public class IntSet extends AbstractIntSet {

  private long[] words;

  /** Creates an empty set sized for members below {@code size}. */
  public IntSet(int size) {
    words = new long[Math.max(1, (size + 63) >>> 6)];
  }

  /** Creates a copy of {@code other}. */
  public IntSet(IntSet other) {
    words = other.words.clone();
  }

  /** Creates a set holding the given members. */
  public IntSet(int[] members) {
    this(0);
    addAll(members);
  }

  private void ensure(int wordIndex) {
    if (wordIndex >= words.length) {
      words = Arrays.copyOf(words, Math.max(words.length * 2, wordIndex + 1));
    }
  }

  /** Adds {@code index}; returns whether it was not yet a member. */
  public boolean add(int index) {
    int w = index >>> 6;
    ensure(w);
    long bit = 1L << index;
    if ((words[w] & bit) != 0) {
      return false;
    }
    words[w] |= bit;
    return true;
  }

  /** Adds the members {@code from} (inclusive) to {@code to} (exclusive). */
  public void addRange(int from, int to) {
    for (int i = from; i < to; i++) {
      add(i);
    }
  }

  /** Adds all given members; returns whether the set changed. */
  public boolean addAll(int[] members) {
    boolean changed = false;
    for (int m : members) {
      changed |= add(m);
    }
    return changed;
  }

  /** Adds all members of {@code other}; returns whether the set changed. */
  public boolean addAll(IntSet other) {
    ensure(other.words.length - 1);
    boolean changed = false;
    for (int i = 0; i < other.words.length; i++) {
      long merged = words[i] | other.words[i];
      if (merged != words[i]) {
        words[i] = merged;
        changed = true;
      }
    }
    return changed;
  }

  /** Same as {@link #addAll(IntSet)}. */
  public boolean union(IntSet other) {
    return addAll(other);
  }

  /** Same as {@link #addAll(IntSet)}. */
  public boolean unionWith(IntSet other) {
    return addAll(other);
  }

  /** Makes this set equal to {@code other}; returns whether the set changed. */
  public boolean assign(IntSet other) {
    boolean changed = !equals(other);
    words = Arrays.copyOf(other.words, Math.max(words.length, other.words.length));
    return changed;
  }

  /** Removes {@code index}; returns whether it was a member. */
  public boolean remove(int index) {
    int w = index >>> 6;
    if (w >= words.length) {
      return false;
    }
    long bit = 1L << index;
    boolean had = (words[w] & bit) != 0;
    words[w] &= ~bit;
    return had;
  }

  /** Removes all members of {@code other}; returns whether the set changed. */
  public boolean removeAll(IntSet other) {
    boolean changed = false;
    int n = Math.min(words.length, other.words.length);
    for (int i = 0; i < n; i++) {
      long kept = words[i] & ~other.words[i];
      if (kept != words[i]) {
        words[i] = kept;
        changed = true;
      }
    }
    return changed;
  }

  /** Keeps only the members also in {@code other}; returns whether the set changed. */
  public boolean retainAll(IntSet other) {
    boolean changed = false;
    for (int i = 0; i < words.length; i++) {
      long kept = i < other.words.length ? words[i] & other.words[i] : 0L;
      if (kept != words[i]) {
        words[i] = kept;
        changed = true;
      }
    }
    return changed;
  }

  /** Returns whether the two sets share a member. */
  public boolean intersects(IntSet other) {
    int n = Math.min(words.length, other.words.length);
    for (int i = 0; i < n; i++) {
      if ((words[i] & other.words[i]) != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean contains(int index) {
    int w = index >>> 6;
    return index >= 0 && w < words.length && (words[w] & (1L << index)) != 0;
  }

  /** Same as {@link #contains(int)}. */
  public boolean get(int index) {
    return contains(index);
  }

  @Override
  public int nextSetBit(int from) {
    if (from < 0) {
      from = 0;
    }
    int w = from >>> 6;
    if (w >= words.length) {
      return -1;
    }
    long word = words[w] & (-1L << from);
    while (true) {
      if (word != 0) {
        return (w << 6) + Long.numberOfTrailingZeros(word);
      }
      if (++w == words.length) {
        return -1;
      }
      word = words[w];
    }
  }

  /** Same as {@link #nextSetBit(int)}. */
  public int next(int from) {
    return nextSetBit(from);
  }

  /** Same as {@link #nextSetBit(int)}. */
  public int firstFrom(int from) {
    return nextSetBit(from);
  }

  @Override
  public int cardinality() {
    int count = 0;
    for (long word : words) {
      count += Long.bitCount(word);
    }
    return count;
  }

  /** Same as {@link #cardinality()}. */
  public int size() {
    return cardinality();
  }

  @Override
  public boolean isEmpty() {
    for (long word : words) {
      if (word != 0) {
        return false;
      }
    }
    return true;
  }

  /** Removes all members. */
  public void clear() {
    Arrays.fill(words, 0L);
  }

  /** Returns a copy of this set. */
  public IntSet copy() {
    return new IntSet(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof IntSet)) {
      return false;
    }
    long[] other = ((IntSet) obj).words;
    int n = Math.max(words.length, other.length);
    for (int i = 0; i < n; i++) {
      long a = i < words.length ? words[i] : 0L;
      long b = i < other.length ? other[i] : 0L;
      if (a != b) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    long h = 1234;
    for (int i = words.length; --i >= 0;) {
      h ^= words[i] * (i + 1);
    }
    return (int) ((h >> 32) ^ h);
  }
}
