package fix.dictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The data types, fields and messages of one FIX version. What it does not
 * define itself it takes from the dictionary it extends, if any.
 */
public class DataDictionary
	implements DictionaryView
{
	/** BeginString, the field that opens every message. */
	private static final int BEGIN_STRING = 8;

	final FixVersion version;
	private final DictionaryView parent;
	private final Map dataTypes = new HashMap();
	private final Map fieldsByNumber = new HashMap();
	private final Map fieldsByName = new HashMap();
	private final Map messagesByName = new HashMap();
	private final Map messagesByType = new HashMap();

	/** The standard dictionaries of the FIX versions, by version, read once from standard.xml. */
	private static Map standard;

	public DataDictionary(FixVersion version, DictionaryView parent)
	{
		this.version = version;
		this.parent = parent;
	}

	/**
	 * Returns the standard dictionary of the version: the header and session
	 * fields and the session messages, from the resource standard.xml.
	 */
	public static synchronized DictionaryView standard(FixVersion version)
	{
		if (standard == null)
		{
			try (InputStream is = DataDictionary.class.getResourceAsStream("standard.xml"))
			{
				standard = new DictionaryXmlParser().readFixMap(is);
			}
			catch (IOException | DictionaryException ex)
			{
				throw new Error("cannot read the standard FIX dictionary", ex);
			}
		}
		return (DictionaryView)standard.get(version);
	}

	void addDataType(DataType type)
	{
		dataTypes.put(type.getName(), type);
	}

	boolean hasField(int number)
	{
		return fieldsByNumber.containsKey(number);
	}

	void addField(FieldDef field)
	{
		fieldsByNumber.put(field.number, field);
		fieldsByName.put(field.name, field);
	}

	void addMessage(MessageDef message)
	{
		messagesByName.put(message.name, message);
		messagesByType.put(message.msgType, message);
	}

	/**
	 * Reads the section of this dictionary's version from a dictionary file;
	 * the result extends this dictionary. Returns null if the file has no
	 * such section.
	 */
	@Override
	public DictionaryView load(InputStream is)
		throws DictionaryException
	{
		return new DictionaryXmlParser().readFix(is, this);
	}

	@Override
	public FieldDef getHeaderField()
	{
		FieldDef field = (FieldDef)fieldsByNumber.get(BEGIN_STRING);
		if (field == null && parent != null)
			return parent.getHeaderField();
		return field;
	}

	@Override
	public DataType getDataType(String name)
		throws UnknownTypeException
	{
		DataType type = (DataType)dataTypes.get(name);
		if (type != null)
			return type;
		if (parent != null)
			return parent.getDataType(name);
		throw new UnknownTypeException(name);
	}

	@Override
	public FieldDef getFieldByNumber(int number)
		throws UnknownFieldException
	{
		FieldDef field = (FieldDef)fieldsByNumber.get(number);
		if (field != null)
			return field;
		if (parent != null)
			return parent.getFieldByNumber(number);
		throw new UnknownFieldException(number);
	}

	@Override
	public FieldDef getFieldByName(String name)
		throws UnknownFieldException
	{
		FieldDef field = (FieldDef)fieldsByName.get(name);
		if (field != null)
			return field;
		if (parent != null)
			return parent.getFieldByName(name);
		throw new UnknownFieldException(name);
	}

	@Override
	public MessageDef getMessageByName(String name)
	{
		MessageDef message = (MessageDef)messagesByName.get(name);
		if (message == null && parent != null)
			return parent.getMessageByName(name);
		return message;
	}

	@Override
	public MessageDef getMessageByType(String type)
	{
		MessageDef message = (MessageDef)messagesByType.get(type);
		if (message == null && parent != null)
			return parent.getMessageByType(type);
		return message;
	}

	@Override
	public FixVersion getVersion()
	{
		return version;
	}
}
