/*
 * Holds the state every session class here builds on: a name, an encoding, two sink lists, a store
 * node, an enabled flag and an id that stays unset until setId runs. Equality and hash code use
 * the name alone, so two sessions with one name and different encodings are equal. isIdle is true
 * only while both sink lists are empty.
 */
package session2;

import app.workflow.Annotated;
import app.workflow.Module;
import app.workflow.SourceNode;
import app.workflow.ValueSource;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class AbstractSession extends Annotated implements Session {

	private final String name;
	private final EncodingType format;

	/**
	 * The add methods skip a sink that is already present by equals, so each sink is added at most
	 * once through them.
	 */
	private final List messageSinks = new ArrayList();
	private final List eventSinks = new ArrayList();

	private SourceNode store;

	private boolean enabled = true;

	/**
	 * -1 means no id has been assigned; hasId tests id >= 0.
	 */
	private int id = -1;

	protected AbstractSession(String name, EncodingType format) {
		this.name = name;
		this.format = format;
	}

	public void addMessageSink(ValueSource sink) {
		if (!messageSinks.contains(sink))
			messageSinks.add(sink);
	}

	public void addEventSink(Module sink) {
		if (!eventSinks.contains(sink))
			eventSinks.add(sink);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Session))
			return false;
		Session other = (Session) o;
		return name.equals(other.name());
	}

	public EncodingType getFormat() {
		return format;
	}

	public SourceNode getStore() {
		return store;
	}

	/**
	 * Returns the backing list itself, so edits made through it change this session's sinks.
	 */
	public List<ValueSource> getMessageSinks() {
		return messageSinks;
	}

	public String name() {
		return name;
	}

	public List<Module> getEventSinks() {
		return eventSinks;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isIdle() {
		return messageSinks.isEmpty() && eventSinks.isEmpty();
	}

	public void removeMessageSink(ValueSource sink) {
		messageSinks.remove(sink);
	}

	public void removeEventSink(Module sink) {
		eventSinks.remove(sink);
	}

	public void setStore(SourceNode store) {
		this.store = store;
	}

	public boolean hasId() {
		return id >= 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		// The non-negative rule is checked only when assertions are enabled.
		assert id >= 0;
		this.id = id;
	}

}
