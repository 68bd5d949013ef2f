/*
 * Fixed name supplier attached to a message template; getName returns the name given at
 * construction.
 */
package session;

import app.workflow.NameSource;

class NamedSource implements NameSource {
  final String name;
  final TemplateMessage owner;
  
  NamedSource(TemplateMessage owner, String name) {
    this.owner = owner;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }
  
}
