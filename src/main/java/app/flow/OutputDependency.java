package app.flow;

/**
 * Dependency indicating a write-after-write (WAW) relationship between
 * instructions.
 */
final class OutputDependency extends Dependency {
    OutputDependency(int value) { super(value); }
    @Override
    public String toString() { return "o"; }
    /**
     * Orders by numeric value alone, exactly as the base class does.
     */
    @Override
    public int compareTo(Object o) { return super.difference((Dependency)o); }
}
