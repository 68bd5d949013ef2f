/*
 * Anything that reports its name through name().
 */
package app.workflow;

public interface Named
{
    public String name();
}
