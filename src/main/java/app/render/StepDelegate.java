/*
 * Adapts a parent action to the Step interface. create supplies a new name resolver as the symbol
 * table, and evaluate declares each identifier with its collection type in that table. run asks
 * the schema parser to parse fields or sequences for the wrapped action, using that table and the
 * parse context.
 */
package app.render;

import errors.LoadException;
import expr.NameResolver;
import expr.Symbol;
import expr.SymbolTable;
import types.CollectionType;

class StepDelegate implements Step {

	private final ParentAction step;
	
	final SchemaParser owner;

	public StepDelegate(SchemaParser owner, ParentAction step) {
		this.owner = owner;
		this.step = step;
	}
	
	@Override
	public SymbolTable create(
			ParseContext context) {
		return new NameResolver();
	}

	@Override
	public Symbol evaluate(SymbolTable context,
			String identifier, CollectionType type,
			ParseContext context2) {
		return context.declare(identifier, type);
	}

	@Override
	public void run(SymbolTable context,
			ParseContext context2) throws LoadException {
		owner.parseFieldsOrSequences(step, context, context2);
	}

}
