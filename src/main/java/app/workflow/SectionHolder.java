package app.workflow;

import java.util.List;

/**
 * Context holding an ordered list of flow items, a default item kept outside that list, and an
 * owning element.
 */
public interface SectionHolder extends Context, Visitable {
    /**
     * Inserts an item at the specified index.
     *
     * @param index the position at which to insert the item
     * @param item the item to insert
     */
    void insertItem(int index, FlowItem item);

    /**
     * Adds a single item.
     *
     * @param item the item to add
     */
    void addItem(FlowItem item);

    /**
     * Retrieves the first item.
     *
     * @return the first {@link FlowItem}
     */
    FlowItem getFirstItem();

    /** Sets the item taken when none of the others holds; it is not one of {@link #getItems()}. */
    void setDefault(FlowItem item);

    /**
     * Retrieves the owner of this section.
     *
     * @return the owner
     */
    FlowElement getOwner();

    /**
     * Retrieves the items of this section.
     *
     * @return the list of items
     */
    List getItems();

    /**
     * Removes the specified flow item.
     *
     * @param flowItem the flow item to remove
     */
    void removeItem(FlowItem flowItem);

    /**
     * Sets the owner of this object to the specified element.
     *
     * @param element the element to set as the owner
     */
    void setOwner(FlowElement element);

    /** Adds an item, as {@link #addItem(FlowItem)}. */
    default void add(FlowItem item) {
        // The single-argument add calls addItem, which appends.
        addItem(item);
    }

    /** Inserts an item, as {@link #insertItem(int, FlowItem)}. */
    default void add(int index, FlowItem item) {
        // The two-argument add calls insertItem with the index first.
        insertItem(index, item);
    }

    /** Returns the first item, as {@link #getFirstItem()}. */
    default FlowItem getDefaultItem() {
        // Returns the first item of the list, not the item given to setDefault.
        return getFirstItem();
    }
}
