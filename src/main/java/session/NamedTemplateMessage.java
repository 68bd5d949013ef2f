/*
 * Abstract template message that only passes the name and builder through to its parent.
 */
package session;

import app.workflow.FailureException;

abstract class NamedTemplateMessage extends TemplateMessage {
  NamedTemplateMessage(String name, SessionBuilder context) throws FailureException {
    super(name, context);
  }
}
