package fix.dictionary.model;

public class Choice
{
    final String name;
    final FieldValue value;

    public Choice(String name, FieldValue value)
    {
        this.name = name;
        this.value = value;
    }
}
