package expr;

import java.util.List;

/**
 * A concrete implementation of the {@link Visitor} interface which makes use of the visiting
 * framework but does not perform any processing. A good base for subclasses whose only need is to
 * be applied over an entire expression.
 */
public class DefaultVisitor implements Visitor {

  @Override
  public Node2 applyNode(Node2 toVisit, Object model) {
    if (toVisit instanceof Conditional c) return applyConditional(c, model);
    if (toVisit instanceof Expression e) return applyExpression(e, model);
    if (toVisit instanceof Filterable f) return applyFilterable(f, model);
    return applyCopyable((Copyable) toVisit, model);
  }

  @Override
  public Filterable applyFilterable(Filterable toVisit, Object param) {
    toVisit.accept(this, param);
    return toVisit;
  }

  @Override
  public Expression applyExpression(Expression expr, Object param) {
    expr.accept(this, param);
    return expr;
  }

  @Override
  public Conditional applyConditional(Conditional toVisit, Object param) {
    toVisit.accept(this, param);
    return toVisit;
  }

  @Override
  public Copyable applyCopyable(Copyable toVisit, Object param) {
    toVisit.accept(this, param);
    return toVisit;
  }

  public void visitAll(List list, Object param) {
    for (Object o : list) applyNode((Node2) o, param);
  }

  // Defaults

  @Override
  public BaseExpr2 applyBaseExpr2(BaseExpr2 expr, Object parsingHelper) {
    assert expr.isValid();
    BaseExpr2 result = (BaseExpr2) applyExpression(expr, parsingHelper);
    assert result.isValid();
    return result;
  }

  @Override
  public Expression applyExpressionDefault(Expression toVisit, Object model) {
    return applyExpression(toVisit, model);
  }

  /**
   * Visits the expression with the supplied parameters
   *
   * @param cascade If true, the expression is expected to be valid
   * @see #applyExpressionDefault
   */
  @Override
  public Expression applyExpression(Expression toVisit, boolean cascade, Object model) {
    assert !cascade || toVisit.isValid();
    return applyExpression(toVisit, model);
  }

  // Visitor overrides

  @Override
  public void visitConstructorCall(ConstructorCall dotExpr, Object parsingHelper) {
    visitExpression(dotExpr, parsingHelper);
  }

  @Override
  public void visitAccess(Access variableExpr, Object model) {
    visitBinding(variableExpr, model);
  }

  @Override
  public void visitArrayInitializer(ArrayInitializer arrayInitializer, Object parsingHelper) {
    visitExpression(arrayInitializer, parsingHelper);
  }

  @Override
  public void visitListValue(ListValue listValue, Object model) {
    visitExpression(listValue, model);
  }

  @Override
  public void visitArrayAccess(ArrayAccess arrayAccess, Object model) {
    visitExpression(arrayAccess, model);
  }

  @Override
  public void visitAssignExpr(AssignExpr assignExpr, Object parsingHelper) {
    visitExpression(assignExpr, parsingHelper);
  }

  @Override
  public void visitBinaryExpr(BinaryExpr binaryExpr, Object parsingHelper) {
    visitExpression(binaryExpr, parsingHelper);
  }

  @Override
  public void visitListExpr(ListExpr listExpr, Object model) {
    visitConditional(listExpr, model);
  }

  @Override
  public void visitIdentifier(Identifier ident, Object myModel) {
    visitConditional(ident, myModel);
  }

  @Override
  public void visitFunctionCall(FunctionCall functionCall, Object model) {
    visitExpression(functionCall, model);
  }

  @Override
  public void visitCaseExpression(CaseExpression caseExpression, Object model) {
    visitConditional(caseExpression, model);
  }

  @Override
  public void visitCastExpression(CastExpression castExpression, Object model) {
    visitExpression(castExpression, model);
  }

  @Override
  public void visitBinaryExpression(BinaryExpression binaryExpression, Object model) {
    visitExpression(binaryExpression, model);
  }

  @Override
  public void visitConditionalNode(ConditionalNode conditionalNode, Object model) {
    visitExpression(conditionalNode, model);
  }

  @Override
  public void visitNameNode(NameNode nameNode, Object model) {
    visitConditional(nameNode, model);
  }

  @Override
  public void visitWrapperExpr(WrapperExpr wrapperExpr, Object model) {
    visitConditional(wrapperExpr, model);
  }

  @Override
  public void visitNamedAssign(NamedAssign namedAssign, Object model) {
    visitConditional(namedAssign, model);
  }

  @Override
  public void visitEnumConstant(EnumConstant constant, Object model) {
    visitExpression(constant, model);
  }

  @Override
  public void visitNullExpr2(NullExpr2 nullExpr2, Object model) {
    visitConditional(nullExpr2, model);
  }

  @Override
  public void visitListExpr2(ListExpr2 listExpr, Object myModel) {
    visitExpression(listExpr, myModel);
  }

  @Override
  public void visitWrapperExpr2(WrapperExpr2 wrapperExpr, Object model) {
    visitConditional(wrapperExpr, model);
  }

  @Override
  public void visitCaseExpr(CaseExpr caseExpr, Object model) {
    visitConditional(caseExpr, model);
  }

  @Override
  public void visitTuple(Tuple dotExpr, Object model) {
    visitAbstract(dotExpr, model);
  }

  @Override
  public void visitIfExpression(IfExpression condition, Object parsingHelper) {
    visitExpression(condition, parsingHelper);
  }

  @Override
  public void visitIfStatement(IfStatement ifStatement, Object attributes) {
    visitConditional(ifStatement, attributes);
  }

  @Override
  public void visitDelegating(Delegating dotExpr, Object parsingHelper) {
    visitExpression(dotExpr, parsingHelper);
  }

  @Override
  public void visitInitializerExpression(InitializerExpression initializerExpression, Object model) {
    visitExpression(initializerExpression, model);
  }

  @Override
  public void visitInitializerValue(InitializerValue initializerValue, Object parsingHelper) {
    visitExpression(initializerValue, parsingHelper);
  }

  @Override
  public void visitNullTest(NullTest nullTest, Object model) {
    visitExpression(nullTest, model);
  }

  @Override
  public void visitVoidExpr(VoidExpr voidExpr, Object model) {
    visitConditional(voidExpr, model);
  }

  @Override
  public void visitNullExpr3(NullExpr3 nullExpr2, Object model) {
    visitConditional(nullExpr2, model);
  }

  @Override
  public void visitStatementList(StatementList list, Object attributes) {
    visitConditional(list, attributes);
  }

  @Override
  public void visitSwitchStatement(SwitchStatement switchStatement, Object attributes) {
    visitConditional(switchStatement, attributes);
  }

  @Override
  public void visitObjectExpression(ObjectExpression objExpr, Object parsingHelper) {
    visitExpression(objExpr, parsingHelper);
  }

  @Override
  public void visitObjectValue(ObjectValue objValue, Object parsingHelper) {
    visitExpression(objValue, parsingHelper);
  }

  @Override
  public void visitUnaryExpr(UnaryExpr unaryExpr, Object attributes) {
    visitExpression(unaryExpr, attributes);
  }

  @Override
  public void visitOverloadedRef(OverloadedRef overloadedRef, Object attributes) {
    visitExpression(overloadedRef, attributes);
  }

  @Override
  public void visitListExpr3(ListExpr3 listExpr, Object model) {
    visitAbstract(listExpr, model);
  }

  @Override
  public void visitCastExpr(CastExpr cast, Object model) {
    visitBinding(cast, model);
  }

  @Override
  public void visitConditionalExpr(ConditionalExpr condition, Object parsingHelper) {
    visitExpression(condition, parsingHelper);
  }

  @Override
  public void visitDoWhileStatement(DoWhileStatement doWhileStatement, Object parsingHelper) {
    visitConditional(doWhileStatement, parsingHelper);
  }

  private void visitAbstract(ExprBase negation, Object model) {
    visitDefault(negation, model);
  }

  protected void visitBinding(Binding2 variableExpr, Object model) {
    visitDefault(variableExpr, model);
  }

  protected void visitExpression(Expression dotExpr, Object model) {
    visitDefault(dotExpr, model);
  }

  protected void visitDefault(Node2 node, Object model) {}

  protected void visitConditional(Conditional listExpr, Object myModel) {
    visitDefault((Node2) listExpr, myModel);
  }

  // Matchers

  @Override
  public boolean matchesPhantomNode(PhantomNode phantomNode, Object associator) {
    return matchesBaseExpr2(phantomNode, associator);
  }

  @Override
  public boolean matchesConstructorCall(ConstructorCall dotExpr, Object parsingHelper) {
    return matchesExpression(dotExpr, parsingHelper);
  }

  @Override
  public boolean matchesAccess(Access variableExpr, Object model) {
    return matchesBinding2(variableExpr, model);
  }

  @Override
  public boolean matchesArrayInitializer(
      ArrayInitializer arrayInitializer, Object associationHelper) {
    return matchesExpression(arrayInitializer, associationHelper);
  }

  @Override
  public boolean matchesListValue(ListValue listValue, Object associationHelper) {
    return matchesValue(listValue, associationHelper);
  }

  @Override
  public boolean matchesArrayAccess(ArrayAccess arrayAccess, Object model) {
    return matchesBaseExpr2(arrayAccess, model);
  }

  @Override
  public boolean matchesAssignExpr(AssignExpr assignExpr, Object model) {
    return matchesExpression(assignExpr, model);
  }

  @Override
  public boolean matchesBinaryExpr(BinaryExpr binaryExpr, Object associator) {
    return matchesExpression(binaryExpr, associator);
  }

  @Override
  public boolean matchesListExpr(ListExpr listExpr, Object associationHelper) {
    return matchesStatement(listExpr, associationHelper);
  }

  @Override
  public boolean matchesBoolLiteral(BoolLiteral boolLiteral, Object model) {
    return matchesValue(boolLiteral, model);
  }

  @Override
  public boolean matchesIdentifier(Identifier ident, Object model) {
    return matchesStatement(ident, model);
  }

  @Override
  public boolean matchesFunctionCall(FunctionCall functionCall, Object aModel) {
    return matchesExpression(functionCall, aModel);
  }

  @Override
  public boolean matchesCaseExpression(CaseExpression caseExpression, Object associator) {
    return matchesStatement(caseExpression, associator);
  }

  @Override
  public boolean matchesCastExpression(CastExpression castExpression, Object model) {
    return matchesExpression(castExpression, model);
  }

  @Override
  public boolean matchesCharLiteral(CharLiteral charLiteral, Object model) {
    return matchesValue(charLiteral, model);
  }

  @Override
  public boolean matchesBinaryExpression(BinaryExpression binaryExpression, Object model) {
    return matchesBaseExpr2(binaryExpression, model);
  }

  @Override
  public boolean matchesConditionalNode(ConditionalNode conditionalNode, Object model) {
    return matchesExpression(conditionalNode, model);
  }

  @Override
  public boolean matchesConstantBase(ConstantBase constantBase, Object model) {
    return matchesValue(constantBase.getValue(), model);
  }

  @Override
  public boolean matchesNameNode(NameNode nameNode, Object model) {
    return matchesStatement(nameNode, model);
  }

  @Override
  public boolean matchesWrapperExpr(WrapperExpr wrapperExpr, Object model) {
    return matchesStatement(wrapperExpr, model);
  }

  @Override
  public boolean matchesNamedAssign(NamedAssign namedAssign, Object model) {
    return matchesStatement(namedAssign, model);
  }

  @Override
  public boolean matchesNullExpr(NullExpr nullExpr, Object associator) {
    return matchesStatement(nullExpr, associator);
  }

  @Override
  public boolean matchesEnumConstant(EnumConstant constant, Object model) {
    return matchesValue(constant, model);
  }

  @Override
  public boolean matchesNullExpr2(NullExpr2 nullExpr, Object model) {
    return matchesStatement(nullExpr, model);
  }

  @Override
  public boolean matchesListExpr2(ListExpr2 listExpr, Object aModel) {
    return matchesExpression(listExpr, aModel);
  }

  @Override
  public boolean matchesColumnRef(ColumnRef columnRef, Object associator) {
    return matchesBaseExpr2(columnRef, associator);
  }

  @Override
  public boolean matchesColumnAccess(ColumnAccess columnAccess, Object model) {
    return matchesBaseExpr2(columnAccess, model);
  }

  @Override
  public boolean matchesNumericConstant(NumericConstant numericConstant, Object model) {
    return matchesValue(numericConstant, model);
  }

  @Override
  public boolean matchesWrapperExpr2(WrapperExpr2 wrapperExpr, Object model) {
    return matchesStatement(wrapperExpr, model);
  }

  @Override
  public boolean matchesCaseExpr(CaseExpr caseExpr, Object model) {
    return matchesStatement(caseExpr, model);
  }

  @Override
  public boolean matchesTuple(Tuple dotExpr, Object model) {
    return matchesFilterable(dotExpr, model);
  }

  @Override
  public boolean matchesIfExpression(IfExpression condition, Object parsingHelper) {
    return matchesExpression(condition, parsingHelper);
  }

  @Override
  public boolean matchesIfStatement(IfStatement ifStatement, Object model) {
    return matchesStatement(ifStatement, model);
  }

  @Override
  public boolean matchesLongLiteral(LongLiteral literal, Object model) {
    return matchesValue(literal, model);
  }

  @Override
  public boolean matchesDelegating(Delegating dotExpr, Object model) {
    return matchesExpression(dotExpr, model);
  }

  @Override
  public boolean matchesInitializerExpression(
      InitializerExpression initializerExpression, Object model) {
    return matchesExpression(initializerExpression, model);
  }

  @Override
  public boolean matchesInitializerValue(InitializerValue initializerValue, Object model) {
    return matchesValue(initializerValue, model);
  }

  @Override
  public boolean matchesConstantReference(ConstantReference constantReference, Object model0) {
    return matchesValue(constantReference.getValue(), model0);
  }

  @Override
  public boolean matchesNamedReference(NamedReference namedReference, Object model) {
    return matchesVariableExprDefault(namedReference, model);
  }

  @Override
  public boolean matchesDecimalConstant(DecimalConstant decimalConstant, Object model) {
    return matchesValue(decimalConstant, model);
  }

  @Override
  public boolean matchesArgSpec(ArgSpec argSpec, Object associator) {
    return false;
  }

  @Override
  public boolean matchesNullTest(NullTest nullTest, Object model) {
    return matchesExpression(nullTest, model);
  }

  @Override
  public boolean matchesVoidExpr(VoidExpr voidExpr, Object model) {
    return matchesStatement(voidExpr, model);
  }

  @Override
  public boolean matchesNullExpr3(NullExpr3 nullExpr, Object model) {
    return matchesStatement(nullExpr, model);
  }

  @Override
  public boolean matchesStatementList(StatementList list, Object attributes) {
    return matchesStatement(list, attributes);
  }

  @Override
  public boolean matchesVariableRef(VariableRef variableRef, Object model) {
    return matchesVariableBase(variableRef, model);
  }

  @Override
  public boolean matchesStringValue(StringValue stringValue, Object model) {
    return matchesValue(stringValue, model);
  }

  @Override
  public boolean matchesSwitchStatement(SwitchStatement switchStatement, Object associator) {
    return matchesStatement(switchStatement, associator);
  }

  @Override
  public boolean matchesObjectExpression(ObjectExpression objExpr, Object associationHelper) {
    return matchesExpression(objExpr, associationHelper);
  }

  @Override
  public boolean matchesObjectValue(ObjectValue objValue, Object model) {
    return matchesValue(objValue, model);
  }

  @Override
  public boolean matchesBinding(Binding binding, Object model) {
    return matchesVariableBase(binding, model);
  }

  @Override
  public boolean matchesUnaryExpr(UnaryExpr unaryExpr, Object associator) {
    return matchesExpression(unaryExpr, associator);
  }

  @Override
  public boolean matchesOverloadedRef(OverloadedRef overloadedRef, Object attributes) {
    return matchesValue(overloadedRef, attributes);
  }

  @Override
  public boolean matchesColumnRef2(ColumnRef2 columnRef, Object model) {
    return matchesBaseExpr2(columnRef, model);
  }

  @Override
  public boolean matchesListExpr3(ListExpr3 listExpr, Object model) {
    return matchesFilterable(listExpr, model);
  }

  @Override
  public boolean matchesCastExpr(CastExpr cast, Object model) {
    return matchesBinding2(cast, model);
  }

  @Override
  public boolean matchesVariableExpr(VariableExpr attribute, Object model) {
    return matchesVariableExprDefault(attribute, model);
  }

  @Override
  public boolean matchesConditionalExpr(ConditionalExpr condition, Object model) {
    return matchesExpression(condition, model);
  }

  @Override
  public boolean matchesDoWhileStatement(DoWhileStatement doWhileStatement, Object associator) {
    return matchesStatement(doWhileStatement, associator);
  }

  protected boolean matchesFilterable(Filterable toVisit, Object associator) {
    return matchesNode(toVisit, associator);
  }

  protected boolean matchesBinding2(Binding2 variableExpr, Object associationHelper) {
    return matchesNode(variableExpr, associationHelper);
  }

  protected boolean matchesExpression(Expression expr, Object associator) {
    return matchesNode((Node2) expr, associator);
  }

  protected boolean matchesValue(Value toVisit, Object associationHelper) {
    return matchesFilterable(toVisit, associationHelper);
  }

  protected boolean matchesNode(Node2 node, Object model) {
    return true;
  }

  protected boolean matchesBaseExpr2(BaseExpr2 expr, Object model) {
    return matchesExpression(expr, model);
  }

  protected boolean matchesStatement(Statement statement, Object attributes) {
    return matchesNode(statement, attributes);
  }

  protected boolean matchesVariableBase(Variable variable, Object associator) {
    return matchesBaseExpr2(variable, associator);
  }

  protected boolean matchesVariableExprDefault(VariableExpr attribute, Object model) {
    return matchesBaseExpr2(attribute, model);
  }
}
