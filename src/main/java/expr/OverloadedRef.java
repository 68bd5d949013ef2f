/*
 * Represents a reference typed by a UnionType, the plan, with an optional resolved Visitable.
 * resolve returns the resolved node when one is set. Otherwise it builds a ResolvedFunction for
 * the union member with the largest size in the given TemplateSource. Every substitute method
 * returns this same object, and converting it to another type always throws.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.List;
import java.util.Objects;
import memory.TemplateSource;
import types.DataType;
import types.UnionField;
import types.UnionType;

public class OverloadedRef extends Value implements ReplaceableNode {

    private final Visitable resolved;

    public OverloadedRef(UnionType plan) {
        this(plan, null);
    }

    private OverloadedRef(UnionType plan, Visitable resolved) {
        super(plan);
        this.resolved = resolved;
    }

    @Override
    protected Value convert(DataType type, StringValue stringValue) throws IncompatibleTypesException {
        throw new IncompatibleTypesException(this.getType(), type);
    }

    /**
     * Returns this object itself, so substitution never copies it.
     */
    public OverloadedRef substituteRef(ValueVisitor visitor) {
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OverloadedRef))
            return false;
        if (obj == this)
            return true;
        final OverloadedRef s = (OverloadedRef) obj;
        // Equal only when both plan and resolved match, with Objects.equals treating two nulls as
        // equal.
        return Objects.equals(this.getPlan(), s.getPlan()) && Objects.equals(this.resolved, s.resolved);
    }

    // picks the union member with the largest size
    public Visitable resolve(TemplateSource source, boolean strict) {
        // A set resolved node takes precedence over any size comparison.
        if (this.resolved != null)
            return this.resolved;
        final List members = getPlan().getMembers();
        // A union with no members yields null.
        if (members.isEmpty())
            return null;
        UnionField best = (UnionField) members.get(0);
        int bestSize = best.getType().getSizeIn(source, strict);
        for (int i = 1; i < members.size(); ++i) {
            final UnionField member = (UnionField) members.get(i);
            final int size = member.getType().getSizeIn(source, strict);
            // The strict comparison keeps the earliest member on ties. With sizes 4, 8, 8, the
            // member at index 1 is picked.
            if (size > bestSize) {
                best = member;
                bestSize = size;
            }
        }
        // A new ResolvedFunction is returned on every call. It is not stored, since resolved is
        // final.
        return new ResolvedFunction(best.name(), best.getType().getValueDescriptor());
    }

    public UnionType getPlan() {
        return (UnionType) getType();
    }

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public int hashCode() {
        // Hashes only resolved, with null giving 0. This stays consistent with equals, because
        // equal objects have equal resolved values.
        return resolved == null ? 0 : resolved.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // resolved is visited only when enter returns true and it is non-null; leave runs either
        // way.
        if (visitor.enter(this, arg) && resolved != null)
            this.resolved.accept(visitor, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Value substituteValue(ValueVisitor valueVisitor) {
        return this.substituteRef(valueVisitor);
    }

    @Override
    public Expression substitute6(ValueVisitor valueVisitor) {
        return this.substituteRef(valueVisitor);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return this.substituteRef(valueVisitor);
    }

    @Override
    public ReplaceableNode substituteReplaceable(ValueVisitor valueVisitor) {
        return substituteRef(valueVisitor);
    }

}
