package app.flow;

/**
 * Dependency indicating a read-after-write (RAW) relationship between
 * instructions.
 */
final class TrueDependency extends Dependency {
    TrueDependency(int value) { super(value); }
    @Override
    public String toString() { return "t"; }
    /**
     * Orders by numeric value alone, exactly as the base class does.
     */
    @Override
    public int compareTo(Object o) { return super.difference((Dependency)o); }
}
