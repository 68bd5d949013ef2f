package app.flow;

/**
 * Dependency indicating a write-after-read (WAR) relationship between
 * instructions.
 */
final class AntiDependency extends Dependency {
    AntiDependency(int value) { super(value); }
    @Override
    public String toString() { return "a"; }
    /**
     * Orders by numeric value alone, exactly as the base class does.
     */
    @Override
    public int compareTo(Object o) { return super.difference((Dependency)o); }
}
