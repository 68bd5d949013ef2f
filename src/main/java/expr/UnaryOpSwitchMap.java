package expr;

class UnaryOpSwitchMap {
}
