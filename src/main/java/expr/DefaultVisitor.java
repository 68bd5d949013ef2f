/*
 * Walks a whole expression tree without changing it. visit(Node2) picks an overload from the
 * node's runtime interface, and every overload calls accept on the node and returns that same
 * node, so parents that store the result keep their children. accept implementations call enter,
 * which here passes through category matchers to matchesNode and returns true for every kind
 * except ArgSpec. They then call leave, which passes through category hooks to the empty
 * visitDefault. Subclasses override a matcher to prune subtrees, or a hook to act on nodes after
 * their children.
 */
package expr;

import java.util.List;

/**
 * A concrete implementation of the {@link Visitor} interface which makes use of the visiting
 * framework but does not perform any processing. A good base for subclasses whose only need is to
 * be applied over an entire expression.
 */
public class DefaultVisitor<T> implements Visitor<T> {

  @Override
  public Node2 visit(Node2 toVisit, T model) {
    // The checks run in a fixed order, so a node that is both a Conditional and an Expression
    // takes the Conditional overload. A node matching none of the first three is cast to Copyable,
    // which throws ClassCastException if it is not one.
    if (toVisit instanceof Conditional c) return visit(c, model);
    if (toVisit instanceof Expression e) return visit(e, model);
    if (toVisit instanceof Filterable f) return visit(f, model);
    return visit((Copyable) toVisit, model);
  }

  @Override
  public Filterable visit(Filterable toVisit, T param) {
    // accept drives enter, the child traversal and leave; the node itself is returned unchanged,
    // so no replacement happens at this level.
    toVisit.accept(this, param);
    return toVisit;
  }

  @Override
  public Expression visit(Expression expr, T param) {
    expr.accept(this, param);
    return expr;
  }

  @Override
  public Conditional visit(Conditional toVisit, T param) {
    toVisit.accept(this, param);
    return toVisit;
  }

  @Override
  public Copyable visit(Copyable toVisit, T param) {
    // Fallback for nodes that are none of the other three kinds; it does the same walk and returns
    // the same node.
    toVisit.accept(this, param);
    return toVisit;
  }

  /**
   * Each element is cast to Node2 and visited in list order; the returned nodes are discarded, so
   * the list itself is never updated.
   */
  public void visitAll(List list, T param) {
    for (Object o : list) visit((Node2) o, param);
  }

  // Defaults

  @Override
  public BaseExpr2 visit(BaseExpr2 expr, T parsingHelper) {
    // These checks run only when assertions are enabled, and they require the node to be valid
    // both before and after the walk.
    assert expr.isValid();
    // Casting to Expression selects the general overload instead of calling this method again;
    // that overload returns the same node, so the cast back succeeds.
    BaseExpr2 result = (BaseExpr2) visit((Expression) expr, parsingHelper);
    assert result.isValid();
    return result;
  }

  @Override
  public Expression applyExpressionDefault(Expression toVisit, T model) {
    // Delegates to the ordinary walk with no extra handling.
    return visit(toVisit, model);
  }

  /**
   * Visits the expression with the supplied parameters
   *
   * @param cascade If true, the expression is expected to be valid
   * @see #applyExpressionDefault
   */
  @Override
  public Expression visit(Expression toVisit, boolean cascade, T model) {
    // With cascade false the validity check is skipped, so an invalid expression is walked as
    // well.
    assert !cascade || toVisit.isValid();
    return visit(toVisit, model);
  }

  // Visitor overrides

  @Override
  public void leave(ConstructorCall dotExpr, T parsingHelper) {
    // Each leave method forwards to one category hook: visitExpression, visitConditional,
    // visitBinding or visitAbstract. All four end in visitDefault, so overriding a category hook
    // catches every kind routed to it.
    visitExpression(dotExpr, parsingHelper);
  }

  @Override
  public void leave(Access variableExpr, T model) {
    // Access is left as a binding rather than an expression, so it reaches visitBinding.
    visitBinding(variableExpr, model);
  }

  @Override
  public void leave(ArrayInitializer arrayInitializer, T parsingHelper) {
    visitExpression(arrayInitializer, parsingHelper);
  }

  @Override
  public void leave(ListValue listValue, T model) {
    visitExpression(listValue, model);
  }

  @Override
  public void leave(ArrayAccess arrayAccess, T model) {
    visitExpression(arrayAccess, model);
  }

  @Override
  public void leave(AssignExpr assignExpr, T parsingHelper) {
    visitExpression(assignExpr, parsingHelper);
  }

  @Override
  public void leave(BinaryExpr binaryExpr, T parsingHelper) {
    visitExpression(binaryExpr, parsingHelper);
  }

  @Override
  public void leave(ListExpr listExpr, T model) {
    // ListExpr is one of the kinds left through visitConditional. The same route serves
    // Identifier, CaseExpression, NameNode, the wrapper and null kinds, and the statement kinds.
    visitConditional(listExpr, model);
  }

  @Override
  public void leave(Identifier ident, T myModel) {
    visitConditional(ident, myModel);
  }

  @Override
  public void leave(FunctionCall functionCall, T model) {
    visitExpression(functionCall, model);
  }

  @Override
  public void leave(CaseExpression caseExpression, T model) {
    visitConditional(caseExpression, model);
  }

  @Override
  public void leave(CastExpression castExpression, T model) {
    visitExpression(castExpression, model);
  }

  @Override
  public void leave(BinaryExpression binaryExpression, T model) {
    visitExpression(binaryExpression, model);
  }

  @Override
  public void leave(ConditionalNode conditionalNode, T model) {
    visitExpression(conditionalNode, model);
  }

  @Override
  public void leave(NameNode nameNode, T model) {
    visitConditional(nameNode, model);
  }

  @Override
  public void leave(WrapperExpr wrapperExpr, T model) {
    visitConditional(wrapperExpr, model);
  }

  @Override
  public void leave(NamedAssign namedAssign, T model) {
    visitConditional(namedAssign, model);
  }

  @Override
  public void leave(EnumConstant constant, T model) {
    visitExpression(constant, model);
  }

  @Override
  public void leave(NullExpr2 nullExpr2, T model) {
    visitConditional(nullExpr2, model);
  }

  @Override
  public void leave(ListExpr2 listExpr, T myModel) {
    visitExpression(listExpr, myModel);
  }

  @Override
  public void leave(WrapperExpr2 wrapperExpr, T model) {
    visitConditional(wrapperExpr, model);
  }

  @Override
  public void leave(CaseExpr caseExpr, T model) {
    visitConditional(caseExpr, model);
  }

  @Override
  public void leave(Tuple dotExpr, T model) {
    // Tuple and ListExpr3 are the only kinds routed to visitAbstract. That hook is private, so a
    // subclass can reach them only by overriding this leave method or visitDefault.
    visitAbstract(dotExpr, model);
  }

  @Override
  public void leave(IfExpression condition, T parsingHelper) {
    visitExpression(condition, parsingHelper);
  }

  @Override
  public void leave(IfStatement ifStatement, T attributes) {
    visitConditional(ifStatement, attributes);
  }

  @Override
  public void leave(Delegating dotExpr, T parsingHelper) {
    visitExpression(dotExpr, parsingHelper);
  }

  @Override
  public void leave(InitializerExpression initializerExpression, T model) {
    visitExpression(initializerExpression, model);
  }

  @Override
  public void leave(InitializerValue initializerValue, T parsingHelper) {
    visitExpression(initializerValue, parsingHelper);
  }

  @Override
  public void leave(NullTest nullTest, T model) {
    visitExpression(nullTest, model);
  }

  @Override
  public void leave(VoidExpr voidExpr, T model) {
    visitConditional(voidExpr, model);
  }

  @Override
  public void leave(NullExpr3 nullExpr2, T model) {
    visitConditional(nullExpr2, model);
  }

  @Override
  public void leave(StatementList list, T attributes) {
    visitConditional(list, attributes);
  }

  @Override
  public void leave(SwitchStatement switchStatement, T attributes) {
    visitConditional(switchStatement, attributes);
  }

  @Override
  public void leave(ObjectExpression objExpr, T parsingHelper) {
    visitExpression(objExpr, parsingHelper);
  }

  @Override
  public void leave(ObjectValue objValue, T parsingHelper) {
    visitExpression(objValue, parsingHelper);
  }

  @Override
  public void leave(UnaryExpr unaryExpr, T attributes) {
    visitExpression(unaryExpr, attributes);
  }

  @Override
  public void leave(OverloadedRef overloadedRef, T attributes) {
    visitExpression(overloadedRef, attributes);
  }

  @Override
  public void leave(ListExpr3 listExpr, T model) {
    visitAbstract(listExpr, model);
  }

  @Override
  public void leave(CastExpr cast, T model) {
    // CastExpr, like Access, is left as a binding through visitBinding.
    visitBinding(cast, model);
  }

  @Override
  public void leave(ConditionalExpr condition, T parsingHelper) {
    visitExpression(condition, parsingHelper);
  }

  @Override
  public void leave(DoWhileStatement doWhileStatement, T parsingHelper) {
    visitConditional(doWhileStatement, parsingHelper);
  }

  @Override
  public void leave(BreakNode breakNode, T model) {
    visitConditional(breakNode, model);
  }

  /**
   * Private and a plain pass-through, so it adds no separate override point.
   */
  private void visitAbstract(ExprBase negation, T model) {
    visitDefault(negation, model);
  }

  /**
   * Override point for the two binding kinds, Access and CastExpr; by default it only reaches
   * visitDefault.
   */
  protected void visitBinding(Binding2 variableExpr, T model) {
    visitDefault(variableExpr, model);
  }

  /**
   * Override point shared by the largest group of leave kinds, such as ConstructorCall,
   * FunctionCall and UnaryExpr.
   */
  protected void visitExpression(Expression dotExpr, T model) {
    visitDefault(dotExpr, model);
  }

  /**
   * Common end of every leave path and empty here. Overriding it alone lets a subclass act on
   * every left node once accept has finished with its children.
   */
  protected void visitDefault(Node2 node, T model) {}

  /**
   * Override point for the conditional and statement kinds listed in the leave methods above.
   */
  protected void visitConditional(Conditional listExpr, T myModel) {
    visitDefault((Node2) listExpr, myModel);
  }

  // Matchers

  @Override
  public boolean enter(PhantomNode phantomNode, T associator) {
    // Enter methods decide whether accept descends into children. Each forwards to a category
    // matcher, the matchers chain upward, and all of them except ArgSpec's end at matchesNode. For
    // PhantomNode the answer is ignored, since its accept only calls enter.
    return matchesBaseExpr2(phantomNode, associator);
  }

  @Override
  public boolean enter(ConstructorCall dotExpr, T parsingHelper) {
    return matchesExpression(dotExpr, parsingHelper);
  }

  @Override
  public boolean enter(Access variableExpr, T model) {
    return matchesBinding2(variableExpr, model);
  }

  @Override
  public boolean enter(ArrayInitializer arrayInitializer, T associationHelper) {
    return matchesExpression(arrayInitializer, associationHelper);
  }

  @Override
  public boolean enter(ListValue listValue, T associationHelper) {
    // Example: enter(ListValue) goes to matchesValue, then to matchesFilterable, then to
    // matchesNode, which returns true.
    return matchesValue(listValue, associationHelper);
  }

  @Override
  public boolean enter(ArrayAccess arrayAccess, T model) {
    return matchesBaseExpr2(arrayAccess, model);
  }

  @Override
  public boolean enter(AssignExpr assignExpr, T model) {
    return matchesExpression(assignExpr, model);
  }

  @Override
  public boolean enter(BinaryExpr binaryExpr, T associator) {
    return matchesExpression(binaryExpr, associator);
  }

  @Override
  public boolean enter(ListExpr listExpr, T associationHelper) {
    return matchesStatement(listExpr, associationHelper);
  }

  @Override
  public boolean enter(BoolLiteral boolLiteral, T model) {
    return matchesValue(boolLiteral, model);
  }

  @Override
  public boolean enter(Identifier ident, T model) {
    return matchesStatement(ident, model);
  }

  @Override
  public boolean enter(FunctionCall functionCall, T aModel) {
    return matchesExpression(functionCall, aModel);
  }

  @Override
  public boolean enter(CaseExpression caseExpression, T associator) {
    return matchesStatement(caseExpression, associator);
  }

  @Override
  public boolean enter(CastExpression castExpression, T model) {
    return matchesExpression(castExpression, model);
  }

  @Override
  public boolean enter(CharLiteral charLiteral, T model) {
    return matchesValue(charLiteral, model);
  }

  @Override
  public boolean enter(BinaryExpression binaryExpression, T model) {
    return matchesBaseExpr2(binaryExpression, model);
  }

  @Override
  public boolean enter(ConditionalNode conditionalNode, T model) {
    return matchesExpression(conditionalNode, model);
  }

  @Override
  public boolean enter(ConstantBase constantBase, T model) {
    // matchesValue receives the constant's wrapped value, not the constant node itself;
    // ConstantReference is handled the same way.
    return matchesValue(constantBase.getValue(), model);
  }

  @Override
  public boolean enter(NameNode nameNode, T model) {
    return matchesStatement(nameNode, model);
  }

  @Override
  public boolean enter(WrapperExpr wrapperExpr, T model) {
    return matchesStatement(wrapperExpr, model);
  }

  @Override
  public boolean enter(NamedAssign namedAssign, T model) {
    return matchesStatement(namedAssign, model);
  }

  @Override
  public boolean enter(NullExpr nullExpr, T associator) {
    return matchesStatement(nullExpr, associator);
  }

  @Override
  public boolean enter(EnumConstant constant, T model) {
    return matchesValue(constant, model);
  }

  @Override
  public boolean enter(NullExpr2 nullExpr, T model) {
    return matchesStatement(nullExpr, model);
  }

  @Override
  public boolean enter(ListExpr2 listExpr, T aModel) {
    return matchesExpression(listExpr, aModel);
  }

  @Override
  public boolean enter(ColumnRef columnRef, T associator) {
    return matchesBaseExpr2(columnRef, associator);
  }

  @Override
  public boolean enter(ColumnAccess columnAccess, T model) {
    return matchesBaseExpr2(columnAccess, model);
  }

  @Override
  public boolean enter(NumericConstant numericConstant, T model) {
    return matchesValue(numericConstant, model);
  }

  @Override
  public boolean enter(WrapperExpr2 wrapperExpr, T model) {
    return matchesStatement(wrapperExpr, model);
  }

  @Override
  public boolean enter(CaseExpr caseExpr, T model) {
    return matchesStatement(caseExpr, model);
  }

  @Override
  public boolean enter(Tuple dotExpr, T model) {
    return matchesFilterable(dotExpr, model);
  }

  @Override
  public boolean enter(IfExpression condition, T parsingHelper) {
    return matchesExpression(condition, parsingHelper);
  }

  @Override
  public boolean enter(IfStatement ifStatement, T model) {
    return matchesStatement(ifStatement, model);
  }

  @Override
  public boolean enter(LongLiteral literal, T model) {
    return matchesValue(literal, model);
  }

  @Override
  public boolean enter(Delegating dotExpr, T model) {
    return matchesExpression(dotExpr, model);
  }

  @Override
  public boolean enter(InitializerExpression initializerExpression, T model) {
    return matchesExpression(initializerExpression, model);
  }

  @Override
  public boolean enter(InitializerValue initializerValue, T model) {
    return matchesValue(initializerValue, model);
  }

  @Override
  public boolean enter(ConstantReference constantReference, T model0) {
    return matchesValue(constantReference.getValue(), model0);
  }

  @Override
  public boolean enter(NamedReference namedReference, T model) {
    // NamedReference and VariableExpr reach matchesNode through matchesVariableExprDefault, then
    // matchesBaseExpr2, then matchesExpression.
    return matchesVariableExprDefault(namedReference, model);
  }

  @Override
  public boolean enter(DecimalConstant decimalConstant, T model) {
    return matchesValue(decimalConstant, model);
  }

  @Override
  public boolean enter(ArgSpec argSpec, T associator) {
    // Always false, and it bypasses the matcher chain, so overriding matchesNode does not change
    // it. An accept that checks enter first, as Access's does, then skips the node's children.
    return false;
  }

  @Override
  public boolean enter(NullTest nullTest, T model) {
    return matchesExpression(nullTest, model);
  }

  @Override
  public boolean enter(VoidExpr voidExpr, T model) {
    return matchesStatement(voidExpr, model);
  }

  @Override
  public boolean enter(NullExpr3 nullExpr, T model) {
    return matchesStatement(nullExpr, model);
  }

  @Override
  public boolean enter(StatementList list, T attributes) {
    return matchesStatement(list, attributes);
  }

  @Override
  public boolean enter(VariableRef variableRef, T model) {
    // VariableRef and Binding share matchesVariableBase, which passes the variable on as a
    // BaseExpr2.
    return matchesVariableBase(variableRef, model);
  }

  @Override
  public boolean enter(StringValue stringValue, T model) {
    return matchesValue(stringValue, model);
  }

  @Override
  public boolean enter(SwitchStatement switchStatement, T associator) {
    return matchesStatement(switchStatement, associator);
  }

  @Override
  public boolean enter(ObjectExpression objExpr, T associationHelper) {
    return matchesExpression(objExpr, associationHelper);
  }

  @Override
  public boolean enter(ObjectValue objValue, T model) {
    return matchesValue(objValue, model);
  }

  @Override
  public boolean enter(Binding binding, T model) {
    return matchesVariableBase(binding, model);
  }

  @Override
  public boolean enter(UnaryExpr unaryExpr, T associator) {
    return matchesExpression(unaryExpr, associator);
  }

  @Override
  public boolean enter(OverloadedRef overloadedRef, T attributes) {
    return matchesValue(overloadedRef, attributes);
  }

  @Override
  public boolean enter(ColumnRef2 columnRef, T model) {
    return matchesBaseExpr2(columnRef, model);
  }

  @Override
  public boolean enter(ListExpr3 listExpr, T model) {
    return matchesFilterable(listExpr, model);
  }

  @Override
  public boolean enter(CastExpr cast, T model) {
    return matchesBinding2(cast, model);
  }

  @Override
  public boolean enter(VariableExpr attribute, T model) {
    return matchesVariableExprDefault(attribute, model);
  }

  @Override
  public boolean enter(ConditionalExpr condition, T model) {
    return matchesExpression(condition, model);
  }

  @Override
  public boolean enter(DoWhileStatement doWhileStatement, T associator) {
    return matchesStatement(doWhileStatement, associator);
  }

  @Override
  public boolean enter(BreakNode breakNode, T model) {
    return matchesStatement(breakNode, model);
  }

  /**
   * Every value kind also passes through here via matchesValue, so overriding this method affects
   * values too.
   */
  protected boolean matchesFilterable(Filterable toVisit, T associator) {
    return matchesNode(toVisit, associator);
  }

  protected boolean matchesBinding2(Binding2 variableExpr, T associationHelper) {
    return matchesNode(variableExpr, associationHelper);
  }

  protected boolean matchesExpression(Expression expr, T associator) {
    return matchesNode((Node2) expr, associator);
  }

  protected boolean matchesValue(Value toVisit, T associationHelper) {
    return matchesFilterable(toVisit, associationHelper);
  }

  /**
   * Root of every matcher chain. Returning false here prunes every kind whose enter reaches it,
   * which covers all enter methods except ArgSpec's.
   */
  protected boolean matchesNode(Node2 node, T model) {
    return true;
  }

  /**
   * BaseExpr2 kinds, among them PhantomNode, ArrayAccess and the column references, are matched as
   * expressions from here on.
   */
  protected boolean matchesBaseExpr2(BaseExpr2 expr, T model) {
    return matchesExpression(expr, model);
  }

  /**
   * Statement matching does not pass through matchesExpression, so overriding that method leaves
   * these kinds unaffected.
   */
  protected boolean matchesStatement(Statement statement, T attributes) {
    return matchesNode(statement, attributes);
  }

  protected boolean matchesVariableBase(Variable variable, T associator) {
    return matchesBaseExpr2(variable, associator);
  }

  /**
   * Named references and variable expressions join the BaseExpr2 chain here, so overriding
   * matchesBaseExpr2 covers them as well.
   */
  protected boolean matchesVariableExprDefault(VariableExpr attribute, T model) {
    return matchesBaseExpr2(attribute, model);
  }
}
