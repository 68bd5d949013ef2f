package fix.dictionary.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A member whose value is one of a list of named choices, found by linear search on either name or
 * value. Its primitive type is set once after construction through setType. Its length is that
 * type's size, so getLength throws NullPointerException until setType has run.
 */
public class ChoiceField
extends Member
implements TypedMember
{
	private PrimitiveType type;
	private final List choices = new ArrayList();

	public ChoiceField(
			String name,
			String documentation,
			String typeName,
			int tag,
			int length,
			int offset)
	{
		super(name, typeName, tag, length, offset);
	}

	void addChoice(Choice choice)
	{
		// Duplicate names or values are rejected only when assertions are enabled.
		assert findChoiceByName(choice.name) == null;
		assert findChoiceByValue(choice.value) == null;
		choices.add(choice);
	}

	public Choice findChoiceByValue(FieldValue value)
	{
		for (Iterator it = choices.iterator(); it.hasNext();)
		{
			Choice choice = (Choice)it.next();
			// Relies on FieldValue.equals, so both the primitive type and the raw value must
			// match.
			if (value.equals(choice.value))
				return choice;
		}
		return null;
	}

	public Choice findChoiceByName(String name)
	{
		for (Iterator it = choices.iterator(); it.hasNext();)
		{
			Choice choice = (Choice)it.next();
			if (name.equals(choice.name))
				return choice;
		}
		return null;
	}

	@Override
	public PrimitiveType getType()
	{
		return type;
	}

	@Override
	public int getLength()
	{
		return type.size;
	}

	@Override
	public FieldValue getDefaultValue()
	{
		return null;
	}

	@Override
	public boolean isRepeating()
	{
		return false;
	}

	void setType(PrimitiveType type)
	{
		assert this.type == null;
		this.type = type;
	}
}
