/*
 * Read-side contract of a FIX dictionary: load builds a view from a stream, and the lookups then
 * resolve data types, fields, messages and the dictionary's version.
 */
package fix.dictionary;

import java.io.InputStream;

public interface DictionaryView
{	
	DictionaryView load(InputStream is) throws DictionaryException;

	FieldDef getHeaderField();
	
	DataType getDataType(String name) throws UnknownTypeException;
	
	FieldDef getFieldByNumber(int number) throws UnknownFieldException;
	FieldDef getFieldByName(String name) throws UnknownFieldException;
	
	MessageDef getMessageByName(String name);
	MessageDef getMessageByType(String type);
	
	FixVersion getVersion();
}
