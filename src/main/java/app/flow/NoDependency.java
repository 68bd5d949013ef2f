package app.flow;

/**
 * Dependency indicating no relationship at all between instructions.
 */
final class NoDependency extends Dependency {
    NoDependency(int value) { super(value); }
    @Override
    public String toString() { return "no"; }
    /**
     * Orders by numeric value alone; NONE (0) sorts before the other predefined kinds.
     */
    @Override
    public int compareTo(Object o) { return super.difference((Dependency)o); }
}
