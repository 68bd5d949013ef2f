/*
 * Supplies a projection handler body and accepts a Visitable to visit.
 */
package session;

import app.workflow.Visitable;

public
interface ProgramSource {
  ProjectionHandler getBody ();
  void visit (Visitable visitor);
}
