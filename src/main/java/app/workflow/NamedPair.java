/*
 * Holds two fixed strings; getName and name both return the first, and toString joins both for
 * display.
 */
package app.workflow;

/**
 * Simple name:value adapter class.
 */

public class NamedPair extends Annotated implements NamedObject
{
    private final String first,second;


    public NamedPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }

    public String getName()
    {
        return this.first;
    }

    public String name()
    {
        return this.first;
    }

    public String toString()
    {
        // For example, first "status" and second "done" give "status: done".
        return this.first+": "+this.second;
    }
}
