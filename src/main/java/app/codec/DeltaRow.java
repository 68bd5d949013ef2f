package app.codec;

/**
 * A compile-time record of a flow element as the flow is linked: its id, the record that
 * follows it, and the record it is linked to.
 */
interface DeltaRow extends Table
{
    default int getId()
    {
        return getLength();
    }

    default int getNextId()
    {
        return getHeight();
    }

    default int getLinkedId()
    {
        return getIndex();
    }

    default void link(Table target)
    {
        attach(target);
    }
}
