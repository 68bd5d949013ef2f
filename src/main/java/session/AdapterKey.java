/*
 * Identifies an adapter session together with the type name of a value source's message type; the
 * type name is null when the source has no type.
 */
package session;

import app.workflow.SourceType;
import app.workflow.ValueSource;
import session2.Session;

import java.util.Objects;

class AdapterKey {
  final Session adapter;
  final String messageType;
  AdapterKey(ValueSource source) {
    this.adapter = source.getSourceRef();
    SourceType st = source.getSourceType();
    if (st != null)
      messageType = st.getTypeName ();
    else
      messageType = null;
  }

  public boolean equals(Object o) {
    if (!(o instanceof AdapterKey))
      return false;
    AdapterKey other = (AdapterKey) o;
    // Adapters are compared by identity and message types by value; two null types count as equal.
    return adapter == other.adapter && Objects.equals(messageType, other.messageType);
  }

  public int hashCode() {
    return Objects.hash(adapter, messageType);
  }

  public String toString() {
    return "{ " +
           "adapter: " + this.adapter.name() +
           ", messageType: " + messageType +
           ' ' +
           '}';
  }
}
