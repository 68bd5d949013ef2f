package alloc;

import memory.Region;

/**
 * Thrown when the registers of a region run out while a program is placed.
 */
public class AllocationException extends ProfiledNode {

    public AllocationException(Region region) {
        super(region);
    }
}
