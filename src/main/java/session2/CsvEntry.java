/*
 * Immutable record of a column name, its data type and its value text, stored by CsvSession.
 */
package session2;

import types.DataType;

class CsvEntry {

	final String name;
	final DataType type;
	final String value;

	CsvEntry(String name, DataType type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}
	
}
