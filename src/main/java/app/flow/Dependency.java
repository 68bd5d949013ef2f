/*
 * Models a dependency kind as a small integer. Equality, hashing and ordering all use only that
 * integer. The four named constants take the values 0, 1, 2 and 4. The static block fills an
 * eight-slot table so that every value from 0 to 7 has an instance.
 */
package app.flow;

/**
 * Base class for dependencies between instructions.
 */
public class Dependency implements Comparable {

    public static final Dependency NONE = new NoDependency(0x0);
    public static final Dependency TRUE_DEP = new TrueDependency(0x1);
    public static final Dependency ANTI_DEP = new AntiDependency(0x2);
    public static final Dependency OUTPUT_DEP = new OutputDependency(0x4);
    private static final Dependency[] BY_VALUE = new Dependency[8];
    static {
        BY_VALUE[NONE.value] = NONE;
        BY_VALUE[TRUE_DEP.value] = TRUE_DEP;
        BY_VALUE[ANTI_DEP.value] = ANTI_DEP;
        BY_VALUE[OUTPUT_DEP.value] = OUTPUT_DEP;

        // Any slot without a named constant gets a plain Dependency of its own value; for example,
        // slot 3 gets new Dependency(3). After this loop no slot from 0 to 7 is null.
        for (int i=0; i<BY_VALUE.length; i++) {
            if (BY_VALUE[i] == null) {
                BY_VALUE[i] = new Dependency(i);
            }
        }
    }
    private final int value;

    Dependency(int value) {
        this.value = value;
    }

    /**
     * The sign of this difference gives the ordering; for example, TRUE_DEP against OUTPUT_DEP
     * gives 1 - 4 = -3.
     */
    public int difference(Dependency other) {
        return value - other.value;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the subclass, so a plain Dependency built with value 2 equals ANTI_DEP.
        if (!(obj instanceof Dependency)) return false;
        Dependency d = (Dependency)obj;
        return value == d.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public int compareTo(Object o) {
        return difference((Dependency)o);
    }
}
