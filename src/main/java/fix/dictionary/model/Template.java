package fix.dictionary.model;

public interface Template
extends ComponentContainer, FieldSpec
{
}
