package fix.dictionary.model;

public enum Presence
{
    REQUIRED,
    OPTIONAL,
    CONSTANT
}
