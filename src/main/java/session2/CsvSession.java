/*
 * Framed session with CSV encoding that keeps an ordered list of named, typed entries and a label.
 */
package session2;

import app.workflow.DuplicateChildException;
import types.DataType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class CsvSession extends FramedSession {

	private String label;
	final List entries = new ArrayList();

	public CsvSession(String name, SessionConfig config) {
		super(name, config, EncodingType.CSV);
	}

	/**
	 * Compares the name with every stored entry in a linear scan. A null name skips the check, so
	 * several unnamed entries can be stored.
	 */
	public void addEntry(String name, DataType type, String value) throws DuplicateChildException {
		if (name != null) {
			for (Iterator it = entries.iterator(); it.hasNext();) {
				CsvEntry entry = (CsvEntry)it.next();
				if (name.equals(entry.name))
					throw new DuplicateChildException(name);
			}
		}
		entries.add(new CsvEntry(name, type, value));
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

}
