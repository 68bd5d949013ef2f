/*
 * Concrete named member that adds no state or behaviour of its own.
 */
package expr;

import types.DataType;

class DefaultMember extends NamedMember {

  DefaultMember(SymbolTable owner, String name, DataType type) {
    super(owner, name, type);
  }
}
