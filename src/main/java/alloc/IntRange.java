/*
 * Tracks an inclusive range that begins at one value; extend widens it, but min never drops below
 * that start.
 */
package alloc;

class IntRange {

	final int initial;
	int min;
	int max;

	public IntRange(int initial) {
		this.max = initial;
		this.min = max;
		this.initial = max;
	}

	void extend(int index) {
		// With initial 5, extend(2) keeps min at 5, while extend(9) raises max to 9.
		min = Math.min(min, Math.max(initial, index));
		max = Math.max(max, index);
	}

	boolean contains(int b) {
		return (min <= b && b <= max);
	}
	
	@Override
	public String toString() {		
		return "[" + min + ".." + max + "]";
	}

}
