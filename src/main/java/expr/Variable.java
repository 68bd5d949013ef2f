/*
 * Declaration that refers to a stored symbol, taking its type from that symbol and its category
 * from whether it is an input. Variables are never constant or pure, and substitution leaves them
 * unchanged. Equality and hashing depend only on the symbol.
 */
package expr;

import app.workflow.ValueVisitor;

/** Named value denoting storage.
 */
public abstract class Variable extends Declaration {
	protected final SymbolTable symbol;
	protected final Category category;
	protected Variable(SymbolTable symbol) {
		this(symbol, false); }
	/**
	 * A false input flag marks the variable OUTPUT; these constructors assign no other category.
	 */
	protected Variable(SymbolTable symbol, boolean input) {
		super(symbol.getType());
		this.symbol = symbol;
		this.category = input ? Category.INPUT : Category.OUTPUT; }
	public final Declaration rebind(ValueVisitor resolver) {
		// Returns this same instance, so resolvers never replace a variable.
		return this; }
	@Override public final boolean equals(Object obj) {
		if (!(obj instanceof Variable))
			return false;
		else {
			Variable other = (Variable) obj;
			// The category is not compared, so an input and an output over the same symbol are
			// equal.
			return this.symbol.equals(other.symbol); } }
	@Override public final Category getName() {
		return category; }
	@Override public final int hashCode() {
		return symbol.hashCode(); }
	@Override public boolean isConstant() {
		return false; }
	@Override public final boolean isPure() {
		return false; }
	@Override public final boolean isOutput() {
		return category == Category.OUTPUT; }
	@Override
	public Expression substitute6(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return rebind(resolver); } }
