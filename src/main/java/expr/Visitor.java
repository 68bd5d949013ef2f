package expr;

/**
 * Visits the nodes of a syntax tree; {@link DefaultVisitor} visits every node without doing anything.
 * <p>
 * {@code visit} visits a node and returns the node that replaces it (the node itself, unless the
 * visitor rewrites it). A node's {@link Node2#accept} calls {@code enter} with the node, visits its
 * children when that returns true, and then calls {@code leave}.
 *
 * @param <T> the argument passed along with each node
 */
public interface Visitor<T> {
    Node2 visit(Node2 node, T arg);
    Filterable visit(Filterable node, T arg);
    Expression visit(Expression node, T arg);
    Conditional visit(Conditional node, T arg);
    Copyable visit(Copyable node, T arg);
    BaseExpr2 visit(BaseExpr2 node, T arg);
    Expression applyExpressionDefault(Expression node, T arg);
    Expression visit(Expression node, boolean cascade, T arg);

    boolean enter(PhantomNode node, T arg);
    boolean enter(BreakNode node, T arg);
    boolean enter(ConstructorCall node, T arg);
    boolean enter(Access node, T arg);
    boolean enter(ArrayInitializer node, T arg);
    boolean enter(ListValue node, T arg);
    boolean enter(ArrayAccess node, T arg);
    boolean enter(AssignExpr node, T arg);
    boolean enter(BinaryExpr node, T arg);
    boolean enter(ListExpr node, T arg);
    boolean enter(BoolLiteral node, T arg);
    boolean enter(Identifier node, T arg);
    boolean enter(FunctionCall node, T arg);
    boolean enter(CaseExpression node, T arg);
    boolean enter(CastExpression node, T arg);
    boolean enter(CharLiteral node, T arg);
    boolean enter(BinaryExpression node, T arg);
    boolean enter(ConditionalNode node, T arg);
    boolean enter(ConstantBase node, T arg);
    boolean enter(NameNode node, T arg);
    boolean enter(WrapperExpr node, T arg);
    boolean enter(NamedAssign node, T arg);
    boolean enter(NullExpr node, T arg);
    boolean enter(EnumConstant node, T arg);
    boolean enter(NullExpr2 node, T arg);
    boolean enter(ListExpr2 node, T arg);
    boolean enter(ColumnRef node, T arg);
    boolean enter(ColumnAccess node, T arg);
    boolean enter(NumericConstant node, T arg);
    boolean enter(WrapperExpr2 node, T arg);
    boolean enter(CaseExpr node, T arg);
    boolean enter(Tuple node, T arg);
    boolean enter(IfExpression node, T arg);
    boolean enter(IfStatement node, T arg);
    boolean enter(LongLiteral node, T arg);
    boolean enter(Delegating node, T arg);
    boolean enter(InitializerExpression node, T arg);
    boolean enter(InitializerValue node, T arg);
    boolean enter(ConstantReference node, T arg);
    boolean enter(NamedReference node, T arg);
    boolean enter(DecimalConstant node, T arg);
    boolean enter(ArgSpec node, T arg);
    boolean enter(NullTest node, T arg);
    boolean enter(VoidExpr node, T arg);
    boolean enter(NullExpr3 node, T arg);
    boolean enter(StatementList node, T arg);
    boolean enter(VariableRef node, T arg);
    boolean enter(StringValue node, T arg);
    boolean enter(SwitchStatement node, T arg);
    boolean enter(ObjectExpression node, T arg);
    boolean enter(ObjectValue node, T arg);
    boolean enter(Binding node, T arg);
    boolean enter(UnaryExpr node, T arg);
    boolean enter(OverloadedRef node, T arg);
    boolean enter(ColumnRef2 node, T arg);
    boolean enter(ListExpr3 node, T arg);
    boolean enter(CastExpr node, T arg);
    boolean enter(VariableExpr node, T arg);
    boolean enter(ConditionalExpr node, T arg);
    boolean enter(DoWhileStatement node, T arg);

    void leave(ConstructorCall node, T arg);
    void leave(BreakNode node, T arg);
    void leave(Access node, T arg);
    void leave(ArrayInitializer node, T arg);
    void leave(ListValue node, T arg);
    void leave(ArrayAccess node, T arg);
    void leave(AssignExpr node, T arg);
    void leave(BinaryExpr node, T arg);
    void leave(ListExpr node, T arg);
    void leave(Identifier node, T arg);
    void leave(FunctionCall node, T arg);
    void leave(CaseExpression node, T arg);
    void leave(CastExpression node, T arg);
    void leave(BinaryExpression node, T arg);
    void leave(ConditionalNode node, T arg);
    void leave(NameNode node, T arg);
    void leave(WrapperExpr node, T arg);
    void leave(NamedAssign node, T arg);
    void leave(EnumConstant node, T arg);
    void leave(NullExpr2 node, T arg);
    void leave(ListExpr2 node, T arg);
    void leave(WrapperExpr2 node, T arg);
    void leave(CaseExpr node, T arg);
    void leave(Tuple node, T arg);
    void leave(IfExpression node, T arg);
    void leave(IfStatement node, T arg);
    void leave(Delegating node, T arg);
    void leave(InitializerExpression node, T arg);
    void leave(InitializerValue node, T arg);
    void leave(NullTest node, T arg);
    void leave(VoidExpr node, T arg);
    void leave(NullExpr3 node, T arg);
    void leave(StatementList node, T arg);
    void leave(SwitchStatement node, T arg);
    void leave(ObjectExpression node, T arg);
    void leave(ObjectValue node, T arg);
    void leave(UnaryExpr node, T arg);
    void leave(OverloadedRef node, T arg);
    void leave(ListExpr3 node, T arg);
    void leave(CastExpr node, T arg);
    void leave(ConditionalExpr node, T arg);
    void leave(DoWhileStatement node, T arg);
}
