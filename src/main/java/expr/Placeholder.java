package expr;

class Placeholder {}
