/*
 * Child collection owned by a ComponentEntry; it reports its length by asking the owner to compute
 * it.
 */
package fix.dictionary.model;

class ComponentEntryFields
    extends ChildCollection
{
    final ComponentEntry owner;

    ComponentEntryFields(ComponentEntry owner)
    {
        this.owner = owner;
    }

    @Override
    protected int getLength()
    {
        return owner.computeLength();
    }
}
