/*
 * Abstract base class carrying a private name field without accessors.
 */
package model;

public abstract class NamedEntity {
    private String name;
}
