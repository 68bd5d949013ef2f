package session;

import app.workflow.Visitable;

public
interface ProgramSource {
  ContainerType getBody ();
  void visit (Visitable visitor);
}
