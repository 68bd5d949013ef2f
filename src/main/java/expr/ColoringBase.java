/*
 * Turns a tree of expression and statement nodes into formatted, source-like text. The public
 * format, formatTo, formatList and formatCall methods wrap a StringBuilder in a PrettyWriter and
 * hand the root to the inherited visit. The enter and matches overrides near the end cast the
 * visitor context back to PrettyWriter and send each node class to its own visit method. That
 * method writes the node's tokens and prints its children itself through visitExpr and printNode.
 * Spacing, brace placement and indentation come mostly from each printer's one PrintOptions
 * instance. The PrettyWriter's indentation is the state these methods share, so each indent needs
 * a matching outdent; a next_line_shifted opening brace adds one that is undone right after its
 * closing brace.
 */
package expr;

import app.workflow.ValueHolder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import types.*;

/**
 * Besides its options this visitor holds no fields, so a fresh printer per call, as formatList and
 * formatCall create, prints the same way as the shared INSTANCE.
 */
public class ColoringBase extends DefaultVisitor
{
    /**
     * Default-built layout settings read by nearly every print method; nothing in this class
     * changes them after construction, so all output from one instance follows one style.
     */
    private final PrintOptions options = new PrintOptions();

    /**
     * Prints target[index]. The target's type must be a ContainerType or the cast throws
     * ClassCastException. When the access's own type differs from the container's element type, an
     * @ and that type's printed name go between target and bracket, giving xs@T[i]; a matching
     * type gives xs[i].
     */
    private void printArrayAccess(Expression leftExpr, Expression rightExpr, DataType rightType, 
    		PrettyWriter printer)
    {
    	visitExpr(leftExpr, printer);

    	ContainerType ctype = (ContainerType)leftExpr.getType();
    	
    	if (!rightType.equals(ctype.getElement())) {
    		printer.write("@");
    		printName(rightType, false, printer);
    	}
    	
    	printer.writeToken("[", options.spaceBeforeOpenBracket);

        if (options.spaceInsideBrackets)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(rightExpr, printer);

	    printer.writeToken("]", options.spaceBeforeCloseBracket);
    }

    /**
     * Prints a braced statement list. The style string decides where the opening brace goes (see
     * printOpenBrace), and the boolean is handed to writeToken with the brace. A non-empty body
     * starts on a new line and is indented when indentBlockBody is set. It ends with a newline
     * after its last statement because printStatements gets wrapLastExpr true, so the closing
     * brace starts its own line. An empty body yields {}, with a newline between the braces only
     * when newlineInEmptyBlock is set.
     */
    private void printBlock(ListExpr list, String braceStyle, boolean statementMode, PrettyWriter printer)
    {
    	printOpenBrace(braceStyle, statementMode, printer);

        List<Conditional> body = list.getAll();

        if (body.isEmpty())
        {
            if (options.newlineInEmptyBlock)
            {
                printer.newline();

                if (options.indentBlockBody)
                {
                    printer.indent();
                }
                
                if (options.indentBlockBody)
                {
                    printer.outdent();
                }
            }
            else
            {
                if (options.indentBlockBody)
                {
                    printer.indent();
                }
                
                if (options.indentBlockBody)
                {
                    printer.outdent();
                }
            }
        }
        else
        {
            printer.newline();

            if (options.indentBlockBody)
            {
                printer.indent();
            }

            printStatements(body, true, printer);

            if (options.indentBlockBody)
            {
                printer.outdent();
            }
        }
        
        printer.write("}");

        // NOTE: braces with next_line_shifted get indented. We still need to emit newlines at the appropriate locations,
        // but not any indent
        
        if ("next_line_shifted".equals(braceStyle))
        {
        	printer.outdent();
        }
    }

    public static String formatList(List<Node2> list)
    {
        // Starts from a 1000-character builder, which grows as needed.
        return formatListTo(list, new StringBuilder(1000)).toString();
    }
    
    /**
     * Appends into the caller's builder and returns that same builder, so several lists can be
     * joined. One fresh printer serves the whole list, and every node's text is followed by a
     * newline, the last one included; an empty list appends nothing.
     */
    public static StringBuilder formatListTo(List<Node2> list, StringBuilder builder)
    {
        ColoringBase printer = new ColoringBase();
        
        for (Node2 n: list)
        {
            printer.formatTo(n, 0, builder);
            builder.append('\n');
        }

        return builder;
    }
    
    /**
     * Writes the label and its colon ahead of a block, if, loop or switch; spaceAfterLabelColon
     * and newlineAfterLabel decide whether a space or a line break follows the colon.
     */
    private void printLabel(String label, PrettyWriter printer)
    {
    	// no label? nothing to do
    	
    	if (label == null) {
    		return;
    	}
    	
    	printer.write(label);
    	
    	printer.writeToken(":", options.spaceBeforeLabelColon);

        if (options.spaceAfterLabelColon)
        {
            printer.writeSpaceIfPending();
        }

        if (options.newlineAfterLabel)
        {
            printer.newline();
        }

    }
    
    /**
     * Prints Type(arg) or Type(arg, name): the type name leads, then the parenthesised operand
     * and, when callName is not null, a comma and that second value. CastExpression nodes use it
     * with their target type, and Delegating nodes use it with no second value. The assert only
     * runs with assertions enabled; otherwise a null methodType fails inside printName, at
     * type.getKind().
     */
    private void printMethodCall(Expression argExpr, DataType methodType, StringValue callName, PrettyWriter printer)
    {
        assert methodType != null;

        printName(methodType, options.spaceBeforePrefix, printer);

        printer.writeToken("(", options.spaceBeforeMethodCallParen);

        if (options.spaceInsideMethodCallParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(argExpr, printer);
        
        if (callName != null) {
            printer.writeToken(",", options.spaceBeforeArgumentComma);

            if (options.spaceAfterArgumentComma)
            {
                printer.writeSpaceIfPending();
            }
            
            visitExpr(callName, printer);
        }

        printer.writeToken(")", options.spaceBeforeMethodCallCloseParen);

        if (options.spaceAfterMethodCall)
        {
            printer.writeSpaceIfPending();
        }
    }
    

    /**
     * Decides whether a block's opening brace moves to the next line under the next_line_on_wrap
     * style; any other style returns at once and leaves placement to printOpenBrace. startLevel is
     * the indent level recorded before the header's condition was printed, so a deeper level now
     * counts as a wrapped header, and so does reaching wrapColumn. With wrapColumn 80 and the
     * header ending at column 82 the newline is written; at column 40 with no added indent it is
     * not.
     */
    private void printWrapHint(int startLevel, String braceStyle, PrettyWriter printer)
    {
        if (!"next_line_on_wrap".equals(braceStyle))
        {
            return;
        }

        if ((printer.indentLevel > startLevel) || (printer.column >= options.wrapColumn))
        {
            printer.newline();
        }
    }

    /**
     * Shared printer for callers that need no instance of their own; each format call builds its
     * own PrettyWriter, so no output state is kept between calls.
     */
    static final ColoringBase INSTANCE = new ColoringBase();

    /**
     * Builds a signature-like string: the function name, then the printed type of each argument
     * separated by comma and space, all inside parentheses. A null or empty args array gives
     * name(), and two arguments give name(T1, T2), where T1 and T2 are the printed types.
     */
    static public String formatCall(String functionName, ValueHolder... args)
    {
    	StringBuilder buf = new StringBuilder();
		buf.append(functionName).append("(");

    	if (args != null && args.length > 0)
    	{
    		ColoringBase printer = new ColoringBase();
    		
    		int last = args.length - 1;
    		
    		// The loop has no condition and stops by breaking after the last index, which is why
    		// it only runs once args is known to be non-empty.
    		for (int i = 0; ; i++)
    		{
    			// printNameTo writes into buf through a temporary PrettyWriter; the string it
    			// returns is not needed here.
    			printer.printNameTo(args[i].getType(), buf);
    			
    			if (i == last)
    			{
    				break;
    			}
    			
    			buf.append(", ");
    		}
    	}
		
		buf.append(")");
		
		return buf.toString();
    }

    /**
     * Prints a parenthesised, comma-separated list of the node's children, each cast to
     * Expression. The list must hold at least one child, since the first is read without a check;
     * visitVariables skips empty lists before calling. parenStandalone is the flag passed with
     * each comma, and addSpaceInside decides whether a pending space follows each comma.
     */
    private void printArguments(ListExpr2 list, boolean parenStandalone, boolean addSpaceInside, PrettyWriter printer)
    {
        printOpenParen(printer);
        
        List<Node2> elements = list.getChildren();

        Node2 first = elements.get(0);
        
        visitExpr((Expression)first, printer);

        for (int i = 1; i < elements.size(); i++)
        {
        	printer.writeToken(",", parenStandalone);
            
            if (addSpaceInside)
        	{
        		printer.writeSpaceIfPending();
        	}
        	
        	visitExpr((Expression)elements.get(i), printer);
        }
        
        printCloseParen(printer);
    }

    /**
     * Prints the list's type name, a space, then its arguments, separated by commas spaced by the
     * declaration-comma options. The argument list must be non-empty, because the first element is
     * printed before the loop without a check.
     */
    private void printCallArguments(ListExpr3 values, boolean parenStandalone, boolean addSpaceInside, PrettyWriter printer)
    {
        printName(values.getType(), false, printer);

        printer.writeSpaceIfPending();

        List<Copyable> elements = values.getArgs();

        printNode(elements.get(0), printer);

        for (int i = 1; i < elements.size(); i++)
        {
            printer.writeToken(",", options.spaceBeforeDeclarationComma);

            if (options.spaceAfterDeclarationComma)
            {
                printer.writeSpaceIfPending();
            }

            printNode((Copyable)elements.get(i), printer);
        }
    }

    /**
     * Pairs with printOpenParen; spaceBeforeCloseParen governs the gap before the closing
     * parenthesis.
     */
    private void printCloseParen(PrettyWriter printer)
    {
        printer.writeToken(")", options.spaceBeforeCloseParen);
    }

    /**
     * Opens a parenthesis with no leading-space handling; with spaceInsideParens the pending space
     * follows it. Binary and unary operands that need grouping are wrapped with this pair.
     */
    private void printOpenParen(PrettyWriter printer)
    {
        printer.write("(");

        if (options.spaceInsideParens)
        {
            printer.writeSpaceIfPending();
        }
    }

    /**
     * Prints a scope's symbols as type-name pairs separated by comma and space. A colon and the
     * numeric flags follow a name when its flags are non-zero, so an x with no flags and a y with
     * flags 4 print roughly as T x, U y : 4. An empty scope writes nothing. The loop has no
     * condition of its own; the last index ends it.
     */
    private void printLocalVariables(SymbolTable scope, boolean newlineAtEnd, PrettyWriter printer)
    {
        List<Symbol> list = scope.getSymbols();
        
        int last = list.size()-1;
        
        if (last == -1)
        {
        	return;
        }
        
        for (int i = 0; ; i++)
        {
        	Symbol v = list.get(i);
            
            printName(v.getType(), false, printer);
            printer.writeSpaceIfPending();
            printer.write(v.getName());

            if (v.getFlags() != 0)
            {
	            printer.writeSpaceIfPending();
	            printer.write(":");
	            printer.writeSpaceIfPending();
	            printer.write(String.valueOf(v.getFlags()));
            }
            
            if (i == last)
        	{
        		break;
        	}
            
            printer.write(", ");
        }
    }

    /**
     * Prints statements one after another and chooses the separators between them. Empty
     * statements (NullExpr, a bare semicolon) never get a line break before a following NullExpr
     * or after the statement before them, so a run of them stays on one line; the statement after
     * the run starts a new line. Example with plain statements a and b: [a, ;, ;, b] prints a;;
     * then a newline and b. wrapLastExpr adds a newline after the final statement, which
     * printBlock needs before its closing brace.
     */
    private void printStatements(List<Conditional> statementArray, boolean wrapLastExpr, PrettyWriter printer)
    {
        int numStatements = statementArray.size();
        
        for (int i = 0; i < numStatements; i++)
        {
            Conditional stmt = statementArray.get(i);

            // A statement that follows an empty statement starts its own line here, because the
            // empty statement did not end the line.
            if ((i > 0) && (statementArray.get(i - 1) instanceof NullExpr)) 
            {
                if (!(stmt instanceof NullExpr))
                {
	                printer.newline();
                }
            }

            printNode(stmt, printer);

            // WrapperExpr2 already wrote its semicolon in visitExpressionLine, so only the line
            // break is decided here.
            if (stmt instanceof WrapperExpr2)
            {
                if (i != (numStatements - 1))
                {
                    if (!(stmt instanceof NullExpr))
                    {
	                    if (!(statementArray.get(i + 1) instanceof NullExpr)) 
	                    {
	                        printer.newline();
	                    }
                    }
                }
                else if ((i == (numStatements - 1)) && wrapLastExpr)
                {
                    printer.newline();
                }
            }
            else if (stmt instanceof WrapperExpr)
            {
                // WrapperExpr prints its inner node with no terminator (visitStatementLine), so
                // the semicolon is added in this branch.
                WrapperExpr block = (WrapperExpr)stmt;

                if (i < (numStatements - 1))
                {
                	if (statementArray.get(i + 1) instanceof WrapperExpr)
                	{
	                    WrapperExpr nextBlock = (WrapperExpr)statementArray.get(i + 1);

	                    // When the next WrapperExpr's span starts on the same source line, this
	                    // branch writes neither a semicolon nor a line break after the current
	                    // one; on different lines they are separated by ; and a newline as usual.
	                    if (block.getSpan().line() != nextBlock.getSpan().line())
	                    {
	                        printer.writeToken(";", options.spaceBeforeSemicolon);

                            if (i != (numStatements - 1))
                            {
	                            if (!(stmt instanceof NullExpr))
	                            {
			                        if (!(statementArray.get(i + 1) instanceof NullExpr)) 
			                        {
			                            printer.newline();
			                        }
	                            }
                            }
                            else if ((i == (numStatements - 1)) && wrapLastExpr)
                            {
                                printer.newline();
                            }
	                    }
                	}
                	else
                	{
	                    printer.writeToken(";", options.spaceBeforeSemicolon);

                        if (i != (numStatements - 1))
                        {
                            if (!(stmt instanceof NullExpr))
                            {
								if (!(statementArray.get(i + 1) instanceof NullExpr)) 
		                        {
		                        	printer.newline();
								}
                            }
                        }
                        else if ((i == (numStatements - 1)) && wrapLastExpr)
                        {
                            printer.newline();
                        }
                	}
                }
                else
                {
                    // The final WrapperExpr always gets its semicolon; a newline follows only with
                    // wrapLastExpr.
                    printer.writeToken(";", options.spaceBeforeSemicolon);

                    if (i != (numStatements - 1))
                    {
                        if (!(stmt instanceof NullExpr))
                        {
							if (!(statementArray.get(i + 1) instanceof NullExpr)) 
	                        {
	                        	printer.newline();
							}
                        }
                    }
                    else if ((i == (numStatements - 1)) && wrapLastExpr)
                    {
                        printer.newline();
                    }
                }
            }
            else
            {
                // Other statements carry their own terminator, if they have one, so only line
                // breaks are added.
                if (i != (numStatements - 1))
                {
                    if (!(stmt instanceof NullExpr))
                    {
						if (!(statementArray.get(i + 1) instanceof NullExpr)) 
                        {
                        	printer.newline();
						}
                    }
                }
                else if ((i == (numStatements - 1)) && wrapLastExpr)
                {
                    printer.newline();
                }
            }
        }
    }

    /**
     * Prints {e1, e2, ...} for array and list initialisers, using arrayInitBraceStyle and the
     * array-init spacing options. An empty element list prints just the braces, but the
     * newline-after-open and newline-before-close options still apply, so an empty initialiser can
     * span lines. A next_line_shifted brace was indented by printOpenBrace and is outdented after
     * the closing brace.
     */
    private void printCollectionInit(Indexable init, PrettyWriter printer)
    {
    	String braceStyle = options.arrayInitBraceStyle;

        printOpenBrace(braceStyle, options.spaceBeforeInitBrace, printer);

        if (options.newlineAfterArrayInitOpen)
        {
            printer.newline();
        }

        if (options.spaceAfterArrayInitOpen)
        {
            printer.writeSpaceIfPending();
        }

        List<Expression> elements = init.getElements();

        if (!elements.isEmpty()) visitExpr(elements.get(0), printer);

        int size = elements.size();

        for (int i = 1; i < size; i++)
        {
            printer.writeToken(",", options.spaceBeforeArrayInitComma);

            if (options.spaceAfterArrayInitComma)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(elements.get(i), printer);
        }

        if (options.newlineBeforeArrayInitClose)
        {
            printer.newline();
        }
        else if (options.spaceBeforeArrayInitClose)
        {
            printer.writeSpaceIfPending();
        }

        // The closing brace is written with a false flag; the newline or space just above has
        // already settled what precedes it.
        printer.writeToken("}", false);

        if (braceStyle.equals("next_line_shifted"))
        {
            printer.outdent();
        }
    }

    /**
     * Prints an empty object body {} with objectInitBraceStyle; nothing is written between the
     * braces.
     */
    private void printEmptyBody(ReplaceableNode parent, PrettyWriter printer)
    {
    	String braceStyle = options.objectInitBraceStyle;
        printOpenBrace(braceStyle, options.spaceBeforeInitBrace, printer);
        
        printer.writeToken("}", false);
        
        if (braceStyle.equals("next_line_shifted"))
        {
        	printer.outdent();
        }
    }

    /**
     * Places an opening brace. next_line puts it on a new line at the current indent, and
     * next_line_shifted puts it on a new line one level deeper. Any other style string, including
     * next_line_on_wrap or null, leaves it on the current line. The shifted indent stays until the
     * caller outdents after writing the closing brace, which is why every brace-printing caller
     * checks for next_line_shifted at its end.
     */
    private void printOpenBrace(String braceStyle, boolean newline, PrettyWriter printer)
    {
        if ("next_line".equals(braceStyle))
        {
            printer.newline();
        }
        else if ("next_line_shifted".equals(braceStyle))
        {
            printer.newline();
            printer.indent();
        }

        printer.writeToken("{", newline);
    }

    /**
     * Prints name(args) using the call's display name. The inside-paren space and
     * spaceBeforeInvocationCloseParen apply only when there are arguments. A null or empty operand
     * array uses spaceBeforeEmptyInvocationCloseParen instead, so f() and f( x ) can be styled
     * independently.
     */
    private void printInvocation(FunctionCall call, PrettyWriter printer)
    {
        printer.write(call.getDisplayName());
        
        printer.writeToken("(", options.spaceBeforeInvocationParen);

        Expression[] args = call.getOperands();

        if ((args != null) && (args.length > 0))
        {
            if (options.spaceInsideInvocationParens)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(args[0], printer);

            for (int i = 1; i < args.length; i++)
            {
                printer.writeToken(",", options.spaceBeforeArgumentComma);

                if (options.spaceAfterArgumentComma)
                {
                    printer.writeSpaceIfPending();
                }

                visitExpr(args[i], printer);
            }

            printer.writeToken(")", options.spaceBeforeInvocationCloseParen);
        }
        else
        {
            printer.writeToken(")", options.spaceBeforeEmptyInvocationCloseParen);
        }
    }

    /**
     * Prints {key=value, ...} from the initialiser's entries, in the order getEntries iterates
     * them, using objectInitBraceStyle and the object-init spacing options. With no entries only
     * the braces and the optional newlines or spaces are written.
     */
    private void printMapInit(ScopedNode initializer, PrettyWriter printer)
    {
    	String braceStyle = options.objectInitBraceStyle;
        
        printOpenBrace(braceStyle, options.spaceBeforeInitBrace, printer);

        if (options.newlineAfterObjectInitOpen)
        {
            printer.newline();
        }

        if (options.spaceAfterObjectInitOpen)
        {
            printer.writeSpaceIfPending();
        }

        Iterator<Map.Entry<String, Expression>> iter = initializer.getEntries().iterator();
        
        while (iter.hasNext())
        {
            Map.Entry<String, Expression> entry = iter.next();

            printer.write(entry.getKey());

            printer.writeToken("=", options.spaceBeforeObjectInitAssign);

            if (options.spaceAfterObjectInitAssign)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(entry.getValue(), printer);
            
            // Breaking here, after the last value and before the comma, keeps a trailing comma
            // out: entries a to 1 and b to 2 print as a=1, b=2 between the braces, spacing aside.
            if (!iter.hasNext())
            {
                break;
            }
            
            printer.writeToken(",", options.spaceBeforeObjectInitComma);

            if (options.spaceAfterObjectInitComma)
            {
                printer.writeSpaceIfPending();
            }
        }

        if (options.newlineBeforeObjectInitClose)
        {
            printer.newline();
        }
        else if (options.spaceBeforeObjectInitClose)
        {
            printer.writeSpaceIfPending();
        }

        printer.writeToken("}", false);

        if (braceStyle.equals("next_line_shifted"))
        {
            printer.outdent();
        }
    }
    
    /**
     * Prints a type name into builder through a throwaway PrettyWriter, then returns the builder's
     * entire contents rather than just the name, so any text already in the builder is included.
     */
    private String printNameTo(DataType type, StringBuilder builder)
    {
        PrettyWriter printer = new PrettyWriter(builder, options);

        printName(type, false, printer);

        return builder.toString();
    }

    /**
     * Writes a type's name: the tuple kind prints its member collection's toString, and every
     * other kind prints the type's own toString. For tuples the standalone flag flushes a pending
     * space before the token and the token gets a false flag; for other kinds the flag goes
     * straight to writeToken.
     */
    private void printName(DataType type, boolean standalone, PrettyWriter printer)
    {
    	switch (type.getKind()) {

    	case TUPLE:
    		
            if (standalone)
            {
                printer.writeSpaceIfPending();
            }
    		
    		printer.writeToken(((TupleType)type).getMembers().toString(), false);
    		break;
    		
    	default:
    		printer.writeToken(type.toString(), standalone);
    		break;
    	}
    }

    /**
     * Writes the ; that stands for an empty loop body, either right after the header or, with
     * emptyBodySemicolonOnNewLine, on its own line one level deeper. The indent is undone at once,
     * so later output is unaffected.
     */
    private void printSemicolon(PrettyWriter printer)
    {
        if (options.emptyBodySemicolonOnNewLine)
        {
            printer.newline();
            printer.indent();

            printer.writeToken(";", options.spaceBeforeSemicolon);

            printer.outdent();
        }
        else
        {
            printer.writeToken(";", options.spaceBeforeSemicolon);
        }
    }

    /**
     * Only ListExpr3 values are printed; any other Filterable writes nothing, which leaves a for
     * loop's init clause empty.
     */
    private void printOptionalArguments(Filterable opt, boolean parenStandalone, boolean addSpaceInside, PrettyWriter printer)
    {
        if (opt instanceof ListExpr3)
        {
            printCallArguments((ListExpr3)opt, parenStandalone, addSpaceInside, printer);
        }
    }

    /**
     * Returns true for binary and conditional nodes, the operands that binary and unary printing
     * wrap in parentheses. Precedence is not considered, so a left operand that is itself a binary
     * node, as in a tree for a + b + c, prints as (a + b) + c.
     */
    private boolean isSimpleOperand(Expression node)
    {
        return (node instanceof BinaryExpr) || (node instanceof ConditionalNode);
    }
    
    public String format(Node2 node)
    {
        return format(node, 0);
    }
    
    /**
     * Builds a fresh 1000-character builder, prints into it through formatTo and returns its text.
     */
    public String format(Node2 node, int unused)
    {
        StringBuilder o = new StringBuilder(1000);

        return formatTo(node, unused, o).toString();
    }
    
    /**
     * Prints one node into outputTarget with a fresh PrettyWriter and returns the same builder. If
     * printing throws ExpressionException, the stack trace goes to standard error and the builder
     * keeps whatever was written before the failure; other exceptions propagate to the caller.
     */
    public StringBuilder formatTo(Node2 node, int unused, StringBuilder outputTarget)
    {
        try
        {
	        PrettyWriter printer = new PrettyWriter(outputTarget, options);

	        if (false) throw new ExpressionException();
	        printNode(node, printer);
        }
        catch (ExpressionException e)
        {
        	e.printStackTrace();
        }

        return outputTarget;
    }

    /**
     * Renders a scope's local variables to a new string; an empty scope gives an empty string.
     */
    public String format(SymbolTable scope)
    {
        return formatTo(scope, new StringBuilder(128)).toString();
    }
    
    public StringBuilder formatTo(SymbolTable scope, StringBuilder outputTarget)
    {
        PrettyWriter printer = new PrettyWriter(outputTarget, options);

        printLocalVariables(scope, true, printer);

        return outputTarget;
    }
    
    /**
     * A root node prints only its session's name.
     */
    public boolean visitRoot(PhantomNode node, PrettyWriter printer)
    {
    	printer.write(node.getSession().name());
    	
    	// Like every visit method here, returns false after printing whatever children it shows
    	// itself.
    	return false;
    }

    /**
     * Prints a constructor-style value as its type name directly followed by the braced element
     * list of its value, as in T{1, 2}.
     */
    public boolean visitExpressionStatement(ConstructorCall node, PrettyWriter printer)
    {
    	printName(node.getType(), false, printer);
        printCollectionInit(node.getValue(), printer);

        return false;
    }

    /**
     * Array initialisers print only the braced element list, with no type in front.
     */
    public boolean visitEnumDecl(ArrayInitializer node, PrettyWriter printer)
    {
    	printCollectionInit(node, printer);
    	
        return false;
    }

    /**
     * List values print exactly like array initialisers.
     */
    public boolean visitClassDecl(ListValue node, PrettyWriter printer)
    {
    	printCollectionInit(node, printer);
    	
        return false;
    }

    public boolean visitMethodDecl(ArrayAccess node, PrettyWriter printer)
    {
        printArrayAccess(node.getTarget(), node.getIndex(), node.getType(), printer);

        return false;
    }

    /**
     * Prints target = value; the target must be an Expression or the cast throws, and
     * spaceBeforeAssign and spaceAfterAssign set the gaps around the sign.
     */
    public boolean visitFieldDecl(AssignExpr node, PrettyWriter printer)
    {
    	Expression left = (Expression)node.getTarget();

    	visitExpr(left, printer);
    	
        printer.writeToken("=", options.spaceBeforeAssign);

        if (options.spaceAfterAssign)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getValue(), printer);
        
    	return false;
    }

    /**
     * Prints left op right with the operator's symbol, parenthesising either side that is itself a
     * binary or conditional node. A conditional used as the left operand of + therefore prints as
     * (c ? x : y) + z.
     */
    public boolean visitBinary(BinaryExpr binaryExpr, PrettyWriter printer)
    {
        Expression left = binaryExpr.getLeft();

        if (isSimpleOperand(left))
        {
        	printOpenParen(printer);
        	visitExpr(left, printer);
        	printCloseParen(printer);
        }
        else
        {
        	visitExpr(left, printer);
        }

        printer.writeToken(binaryExpr.getOp().getSymbol(), options.spaceBeforeBinaryOperator);

        if (options.spaceAfterBinaryOperator)
        {
            printer.writeSpaceIfPending();
        }

        Expression right = binaryExpr.getRight();

        if (isSimpleOperand(right))
        {
        	printOpenParen(printer);
        	visitExpr(right, printer);
        	printCloseParen(printer);
        }
        else
        {
        	visitExpr(right, printer);
        }

        return false;
    }
    
	/**
	 * A block statement prints its label first, then the braced body in blockBraceStyle with
	 * spaceBeforeBlockBrace as the brace flag.
	 */
	public boolean visitBlockStatement(ListExpr node, PrettyWriter printer)
	{
		printLabel(node.getLabel(), printer);
    	printBlock(node, options.blockBraceStyle, options.spaceBeforeBlockBrace, printer);
		
		return false;
	}
	
	/**
	 * Prints break, then the target label if there is one, then the semicolon; the label token is
	 * written with a true flag whatever the options say.
	 */
	public boolean visitBreak(BreakNode node, PrettyWriter printer)
	{
		printer.write("break"); 
		
		String label = node.getName();
		
		if (label != null)
		{
			printer.writeToken(label, true); 
		}
		
		printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}
	 
	/**
	 * Function calls print through printInvocation.
	 */
	public boolean visitDefault(FunctionCall call, PrettyWriter printer)
	{
    	printInvocation(call, printer);
    	
		return false;
	}

	/**
	 * A case node with no value expression is the default label. Otherwise it prints case, the
	 * value and a colon. The two colons take separate spacing options.
	 */
	public boolean visitCase(CaseExpression node, PrettyWriter printer)
	{
    	Expression value = node.getValueExpression();
    	
    	if (value == null)
    	{
        	printer.write("default"); 
        	printer.writeToken(":", options.spaceBeforeDefaultColon);
    	}
    	else
    	{
        	printer.write("case"); 
            printer.writeSpaceIfPending();

        	visitExpr(value, printer);
        	
        	printer.writeToken(":", options.spaceBeforeCaseColon);
    	}
    	
		return false;
	}

	/**
	 * CastExpression nodes print in call form: the node's type, then the operand and the target
	 * type inside parentheses.
	 */
	public boolean visitForEach(CastExpression node, PrettyWriter printer)
	{
    	Expression argExpr = node.getOperand();
    	DataType methodType = node.getType();
    	StringValue callName = node.getTargetType();
    	
        printMethodCall(argExpr, methodType, callName, printer);
		
		return false;
	}

	public boolean visitLabeledLoop(BinaryExpression node, PrettyWriter printer)
	{
        Expression leftExpr = node.getLeft();
        Expression rightExpr = node.getRight();
        DataType rightType = node.getType(); 
        
        printArrayAccess(leftExpr, rightExpr, rightType, printer);
		
		return false;
	}

	/**
	 * Prints a chain of conditional arms closed by the else branch. Each arm writes cond ? value
	 * :, so two arms print as c1 ? a : c2 ? b : e. With no arms, only the else branch is printed.
	 * Each arm must be a ConditionalExpr or the cast throws.
	 */
	public boolean visitTernary(ConditionalNode node, PrettyWriter printer)
	{
		List<ConditionalExpr> cases = node.getConditions();

		for (int i = 0; i < cases.size(); i++)
        {
            ConditionalExpr first = (ConditionalExpr)cases.get(i);

            visitExpr(first.getCondition(), printer);

            printer.writeToken("?", options.spaceBeforeTernaryQuestion);

            if (options.spaceAfterTernaryQuestion)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(first.getThenExpression(), printer);

            printer.writeToken(":", options.spaceBeforeTernaryColon);

            if (options.spaceAfterTernaryColon)
            {
                printer.writeSpaceIfPending();
            }

        }

        visitExpr(node.getElseBranch(), printer);
		
		return false;
	}

	/**
	 * Same shape as break: continue, an optional label written with a true flag, then the
	 * semicolon.
	 */
	public boolean visitContinue(NameNode node, PrettyWriter printer)
	{
		printer.write("continue"); 
		
		String label = node.getName();
		
		if (label != null)
		{
			printer.writeToken(label, true); 
		}
		
		printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}
	
	/**
	 * Prints only the wrapped node. The separating semicolon is added by printStatements or
	 * visitSwitch, which can leave it out between statements that shared a source line.
	 */
	public boolean visitStatementLine(WrapperExpr node, PrettyWriter printer)
	{
    	printNode(node.getInner(), printer);
		
		return false;
	}
	
	/**
	 * Prints do body while(cond);. A missing or empty body prints a lone semicolon through
	 * printSemicolon. Any body other than a block goes on its own indented line.
	 */
	public boolean visitDoWhile(NamedAssign node, PrettyWriter printer)
	{
		printLabel(node.getLabel(), printer);
		
		printer.write("do");
		
		// Indent level after do; printWrapHint compares against it to decide whether a braced
		// body's brace moves to the next line.
		int startLevel = printer.indentLevel;

        Conditional body = node.getBody();
        
        if (body != null)
        {
            if (body instanceof ListExpr)
            {
                printWrapHint(startLevel, options.blockBraceStyle, printer);
                printNode(body, printer);
            }
            else if (body instanceof NullExpr)
            {
                printSemicolon(printer);
            }
            else
            {
                printer.newline();
                printer.indent();
                printNode(body, printer);

                if (body instanceof WrapperExpr2)
                {
                    printer.writeToken(";", options.spaceBeforeSemicolon);
                }

                printer.newline();
                printer.outdent();
            }
        }
        else
        {
            printSemicolon(printer);
        }

        // newlineBeforeDoWhile puts while on its own line; otherwise it follows the body, spaced
        // by spaceBeforeElseAndWhile.
        if (options.newlineBeforeDoWhile)
        {
            printer.newline();
        }

        printer.writeToken("while", options.spaceBeforeElseAndWhile);

        printer.writeToken("(", options.spaceBeforeWhileParen);

        if (options.spaceInsideWhileParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getCondition(), printer);

        printer.writeToken(")", options.spaceBeforeWhileCloseParen);
        printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}

	/**
	 * An empty statement is a bare semicolon; printStatements keeps runs of them on one line.
	 */
	public boolean visitEmpty(NullExpr node, PrettyWriter printer)
	{
		printer.write(";"); 
		
		return false;
	}
	
	/**
	 * Prints exit followed by a semicolon spaced by spaceBeforeSemicolon.
	 */
	public boolean visitExit(NullExpr2 node, PrettyWriter printer)
	{
		printer.write("exit"); 
    	printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}
	
	/**
	 * Prints a non-empty ListExpr2 as a parenthesised comma list with the list-comma options. An
	 * empty one writes nothing, which also keeps printArguments from reading a missing first
	 * child.
	 */
	public boolean visitVariables(ListExpr2 node, PrettyWriter printer)
	{
        if (node.isEmpty())
        {
            return false;
        }

        printArguments(node, options.spaceBeforeListComma, options.spaceAfterListComma, printer);
		
		return false;
	}
	
	/**
	 * The colon is written before the name, giving :name.
	 */
	public boolean visitLabel(ColumnRef node, PrettyWriter printer)
	{
		printer.write(":"); 
		printer.write(node.getName2());
		
		return false;
	}
	
	/**
	 * An expression statement is its expression followed by a semicolon, so printStatements and
	 * visitSwitch add only line breaks after it.
	 */
	public boolean visitExpressionLine(WrapperExpr2 node, PrettyWriter printer)
	{
    	visitExpr(node.getInner(), printer);
    	printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}
	
	/**
	 * Prints expr.name, taking the name from the node's op.
	 */
	public boolean visitMemberAccess(ColumnAccess node, PrettyWriter printer)
	{
        Expression expr = node.getExpr();
        
        visitExpr(expr, printer);
        
        printer.write(".");
        printer.write(node.getOp().getName());
		
		return false;
	}

	
	/**
	 * Prints for(init; test; update) and then the body. Each clause is optional, but both
	 * semicolons are always written, so a loop with no clauses prints for(;;). The init clause is
	 * checked against Filterable before ListExpr2, so a node of both kinds goes through
	 * printOptionalArguments; any other init node prints as an ordinary node.
	 */
	public boolean visitFor(CaseExpr node, PrettyWriter printer)
	{
		printer.write("for");
		
		// Indent level before the clauses; any indent added while printing them counts as a
		// wrapped header in printWrapHint.
		int startLevel = printer.indentLevel;

        printer.writeToken("(", options.spaceBeforeForParen);

        if (options.spaceInsideForParens)
        {
            printer.writeSpaceIfPending();
        }

        Node2 init = node.getCondition2();

        if (init != null)
        {
            if (init instanceof Filterable)
            {
                printOptionalArguments((Filterable)init, options.spaceBeforeForInitComma, options.spaceAfterForInitComma, printer);
            }
            else if (init instanceof ListExpr2)
            {
                printArguments((ListExpr2)init, options.spaceBeforeForInitComma, options.spaceAfterForInitComma, printer);
            }
            else
            {
                printNode(init, printer);
            }
        }

        printer.writeToken(";", options.spaceBeforeForSemicolon);

        Expression test = node.getCondition();

        if (test != null)
        {
            // The space after a semicolon is requested only when a clause follows it, so an empty
            // test or update leaves no space before the next token.
            if (options.spaceAfterForSemicolon)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(test, printer);
        }

        printer.writeToken(";", options.spaceBeforeForSemicolon);

        Expression update = node.getElse();

        if (update != null)
        {
            if (options.spaceAfterForSemicolon)
            {
                printer.writeSpaceIfPending();
            }

            // A multi-part update prints as a parenthesised list through printArguments, with the
            // update-comma options.
            if (update instanceof ListExpr2)
            {
                printArguments((ListExpr2)update, options.spaceBeforeForUpdateComma, options.spaceAfterForUpdateComma, printer);
            }
            else
            {
            	visitExpr(update, printer);
            }
        }

        printer.writeToken(")", options.spaceBeforeForCloseParen);

        Conditional body = node.getBody();

        // A braced body may move its brace to the next line under next_line_on_wrap. A null or
        // empty body is a lone semicolon. Anything else goes on its own indented line.
        if (body != null)
        {
            if (body instanceof ListExpr)
            {
                printWrapHint(startLevel, options.blockBraceStyle, printer);
                printNode(body, printer);
            }
            else if (body instanceof NullExpr)
            {
                printSemicolon(printer);
            }
            else
            {
                printer.indent();

                printer.newline();
                printNode(body, printer);

                printer.outdent();
            }
        }
        else
        {
            printSemicolon(printer);
        }
		
		return false;
	}

	/**
	 * Prints the $if form: $if(cond), the then value, and else with the else value when there is
	 * one. Unlike visitIf, both branches are expressions printed inline, with no blocks or line
	 * breaks; the else keyword gets a true flag followed by the pending space.
	 */
	public boolean visitPreIf(IfExpression node, PrettyWriter printer)
	{
		printer.write("$if");
		
        printer.writeToken("(", options.spaceBeforeIfParen);

        if (options.spaceInsideIfParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getCondition(), printer);

        printer.writeToken(")", options.spaceBeforeIfCloseParen);

        if (options.spaceAfterPreIfCondition)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getThenValue(), printer);

        Expression elseValue = node.getElseValue();

        if (elseValue != null)
        {
            printer.writeToken("else", true);

            printer.writeSpaceIfPending();

            visitExpr(elseValue, printer);
        }
		
		return false;
	}

	/**
	 * Prints if(cond) with its then and else parts. A braced then part may move its brace to the
	 * next line under next_line_on_wrap, and a newline follows it when an else comes next and
	 * newlineBeforeElse is set. An unbraced then part is printed only if there is an else or
	 * omitUnbracedThen is off. So with that option on, an unbraced if with no else prints only its
	 * header.
	 */
	public boolean visitIf(IfStatement node, PrettyWriter printer)
	{
		printLabel(node.getLabel(), printer);
		
		printer.write("if");

		int startLevel = printer.indentLevel;

        printer.writeToken("(", options.spaceBeforeIfParen);

        if (options.spaceInsideIfParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getCondition(), printer);
        
        printer.writeToken(")", options.spaceBeforeIfCloseParen);

        Conditional thenp = node.getThenStatement();
        Conditional elsep = node.getElseStatement();

        boolean thenIsBlock = false;
        
        if (thenp instanceof ListExpr)
        {
        	thenIsBlock = true;

            printWrapHint(startLevel, options.blockBraceStyle, printer);

            printNode(thenp, printer);

            if ((elsep != null) && options.newlineBeforeElse)
            {
                printer.newline();
            }
        }
        else if ((elsep != null) || !options.omitUnbracedThen)
        {
            // thenStatementOnSameLine keeps an unbraced then part beside the condition. Otherwise
            // it goes on an indented new line, and in both cases a newline separates it from a
            // following else.
            if (options.thenStatementOnSameLine)
            {
                printer.writeSpaceIfPending();
                printNode(thenp, printer);

                if (elsep != null)
                {
                    printer.newline();
                }
            }
            else
            {
                printer.newline();

                printer.indent();
                printNode(thenp, printer);

                if (elsep != null)
                {
                    printer.newline();
                }

                printer.outdent();
            }
        }

        if (elsep != null)
        {
        	String elseLabel = "else";
        	
            // After a block, else uses spaceBeforeElseAndWhile; after an unbraced then part the
            // flag is fixed at true.
            printer.writeToken(elseLabel, thenIsBlock ? options.spaceBeforeElseAndWhile : true);

            if (elsep instanceof ListExpr)
            {
                printNode(elsep, printer);
            }
            else if (elsep instanceof IfStatement)
            {
                // An else if stays on the else line when elseIfOnSameLine is set; otherwise the
                // nested if starts an indented new line. The nested if prints through visitIf, so
                // a chain of them recurses.
                if (!options.elseIfOnSameLine)
                {
	                printer.newline();
	                printer.indent();
                }

                printer.writeSpaceIfPending();
                printNode(elsep, printer);

                if (!options.elseIfOnSameLine)
                {
                    printer.outdent();
                }
            }
            else if (options.elseStatementOnSameLine)
            {
                printer.writeSpaceIfPending();
                printNode(elsep, printer);
            }
            else
            {
                printer.newline();
                printer.indent();
                printNode(elsep, printer);
                printer.outdent();
            }
        }
		
		return false;
	}
	
	public boolean visitComment(LongLiteral node, PrettyWriter printer)
	{
		super.enter(node, printer);
		
        long val = node.toLong();
		
        printer.write("/*");
        printer.write(String.format("0x%x", val));
        printer.write("*/");
		
		return false;
	}
	
	/**
	 * Prints @ followed by the call form Type(delegate), with no second argument.
	 */
	public boolean visitAnnotation(Delegating node, PrettyWriter printer)
	{
    	printer.write("@"); 

    	Expression argExpr = node.getDelegate();
    	DataType methodType = node.getType();
    	
        printMethodCall(argExpr, methodType, null, printer);
		
		return false;
	}

	/**
	 * Prints the operand followed by is not null for IS_NOT_NULL and is null for any other op. The
	 * op must be a NullCheck or the cast throws.
	 */
	public boolean visitNullCheck(NullTest node, PrettyWriter printer)
	{
        Expression valueExpr = node.getOperand();

        visitExpr(valueExpr, printer);

        NullCheck op = (NullCheck) node.getOp();
        String symbol = op == NullCheck.IS_NOT_NULL ? "is not null" : "is null";
        
        printer.writeToken(symbol, true);

		return false;
	}
	
	/**
	 * Prints a parameter-like spec: the type name, ... when the spec is variadic, then the name if
	 * there is one, as in T... rest, or just T when the name is null.
	 */
	public boolean visitSpread(ArgSpec node, PrettyWriter printer)
	{
		String name = node.getName();
		
        printName(node.getType(), false, printer);

        if (node.isVariadic())
        {
            printer.write("...");
        }

        if (name != null)
        {
            printer.writeSpaceIfPending();
            printer.write(name);
        }

		return false;
	}
	
	/**
	 * Prints $skipCase followed by a semicolon.
	 */
	public boolean visitSkipCase(VoidExpr node, PrettyWriter printer)
	{
		printer.write("$skipCase");
		printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}
	
	/**
	 * Prints skip followed by a semicolon.
	 */
	public boolean visitSkip(NullExpr3 node, PrettyWriter printer)
	{
		printer.write("skip");
		printer.writeToken(";", options.spaceBeforeSemicolon);
		
		return false;
	}

	/**
	 * Prints the list's statements with the usual separators and a newline after the last one; no
	 * brackets or parentheses are written around them.
	 */
	public boolean visitParenthesized(StatementList node, PrettyWriter printer)
	{
        printStatements(node.getAll(), true, printer);

		return false;
	}
	
	/**
	 * Writes the referenced variable's name.
	 */
	public boolean visitIdentifier(VariableRef node, PrettyWriter printer)
	{
        printer.write(node.getVariable().getName());
		
		return false;
	}

	/**
	 * Prints the text in single quotes with each newline character rewritten as a backslash
	 * followed by n, so a multi-line string stays on one output line. Only the newline is
	 * rewritten.
	 */
	public boolean visitString(StringValue node, PrettyWriter printer)
	{
        String s = node.getText();
        
        // In replaceAll's replacement string a backslash must itself be escaped, so the four
        // backslashes in source produce one literal backslash before the n.
        s = s.replaceAll("\n","\\\\n");
        
        printer.write("'");
        printer.write(s);
        printer.write("'");
		
		return false;
	}

	/**
	 * Prints switch(expr) { ... } with each case label, statement, block and break placed at its
	 * own indent offset. Cases are flattened into one list, each label followed by its statements,
	 * so layout depends only on the item just before: justCaseSeen marks output right after a
	 * label, and justBreakSeen marks output right after a break. Indents are set with setIndent
	 * from a fixed base rather than by indent and outdent, so nothing inside the loop has to be
	 * paired.
	 */
	public boolean visitSwitch(SwitchStatement node, PrettyWriter printer)
	{
		printLabel(node.getLabel(), printer);
    	printer.write("switch"); 
		
        printer.writeToken("(", options.spaceBeforeSwitchParen);

        if (options.spaceInsideSwitchParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getControlExpression(), printer);

        printer.writeToken(")", options.spaceBeforeSwitchCloseParen);

        String braceStyle = options.switchBraceStyle;

        printOpenBrace(braceStyle, options.spaceBeforeSwitchBrace, printer);

        printer.newline();

        // Base indent for everything inside the switch, read after printOpenBrace, so an extra
        // level from a next_line_shifted brace is included; each setIndent call pairs it with one
        // of the offsets below.
        int indentInit = printer.indentTarget;
        
        int indentCase = 0;
        int indentBlock = 0;
        int indentBreak = 0;
        
        // Offsets from the base: with indentSwitchBody and indentCaseBody on and
        // indentBreakInSwitch off, labels and breaks sit at 1 and statements at 2. With all three
        // off everything sits at 0.
        if (options.indentSwitchBody)
        {
            indentCase++;
            indentBlock++;
            indentBreak++;
        }
        
        if (options.indentCaseBody)
        {
            indentBlock++;
        }

        if (options.indentBreakInSwitch)
        {
            indentBreak++;
        }
        
        List<CaseExpression> cases = node.getCaseStatements();
        
        // Flattened label-then-statements sequence; the 100 is only an initial capacity.
        List<Conditional> statements = new ArrayList<Conditional>(100);
        
    	for (CaseExpression stmt: cases)
    	{
            statements.add(stmt);
            
            statements.addAll(stmt.getAll());
    	}
    	
    	boolean justCaseSeen = false;
    	boolean justBreakSeen = false;
    	
        if (!statements.isEmpty())
        {
            int numStatements = statements.size();
            
            for (int i = 0; i < numStatements; i++)
            {
            	Conditional stmt = statements.get(i);
            	
            	if (stmt instanceof CaseExpression)
            	{
                    printer.setIndent(indentInit, indentCase);
                    
                    // Back-to-back labels such as case 1: case 2: get a line break between them,
                    // because a label does not end its own line.
                    if (justCaseSeen)
                    {
	                    printer.newline();
                    }
                    
                    printNode(stmt, printer);

                    printer.setIndent(indentInit, indentBlock);
                    
                	justCaseSeen = true;
                	justBreakSeen = false;
            	}
            	else if (stmt instanceof BreakNode)
            	{
                    printer.setIndent(indentInit, indentBreak);
                    

                    // A break directly after a label starts a new line for the same reason.
                    if (justCaseSeen)
                    {
	                    printer.newline();
                    }

                    printNode(stmt, printer);

                	justCaseSeen = false;
                	justBreakSeen = true;
            	}
            	else if (stmt instanceof ListExpr)
            	{
                    // special handling: if preceded by case: indentCase otherwise indentBlock
                    
                    printer.setIndent(indentInit, justCaseSeen ? indentCase : indentBlock);
                    
                    // A block right after a label uses caseBlockBraceStyle and the label's indent,
                    // so it can open on the label's line; anywhere else it is an ordinary block at
                    // the statement indent.
                    String braceStyle2 = justCaseSeen ? options.caseBlockBraceStyle : options.blockBraceStyle;
                    
                    printBlock((ListExpr)stmt, braceStyle2, options.spaceBeforeBlockBrace, printer);
                    
                	justCaseSeen = false;
                	justBreakSeen = false;
            	}
            	else
            	{
                    // Plain statements start a new line at the statement indent.
                    printer.setIndent(indentInit, indentBlock);
                    printer.newline();
                    
                    printNode(stmt, printer);

                	justCaseSeen = false;
                	justBreakSeen = false;
            	}

                // Terminators follow the rules in printStatements: WrapperExpr2 has its own
                // semicolon, and WrapperExpr gets one here unless the next WrapperExpr begins on
                // the same source line. Labels are left open, so the next item decides the line
                // break.
                if (stmt instanceof WrapperExpr2)
                {
                    printer.newline();
                }
                else if (stmt instanceof WrapperExpr)
                {
                    WrapperExpr block = (WrapperExpr)stmt;

                    if (i < (numStatements - 1))
                    {
                    	if (statements.get(i + 1) instanceof WrapperExpr)
                    	{
                            WrapperExpr nextBlock = (WrapperExpr)statements.get(i + 1);

                            if (block.getSpan().line() != nextBlock.getSpan().line())
                            {
                                printer.writeToken(";", options.spaceBeforeSemicolon);
                                printer.newline();
                            }
                    	}
                    	else
                    	{
                            printer.writeToken(";", options.spaceBeforeSemicolon);
                            printer.newline();
                    	}
                    }
                    else
                    {
                        printer.writeToken(";", options.spaceBeforeSemicolon);
                        printer.newline();
                    }
                }
                else if (!justCaseSeen)
                {
                    printer.newline();
                }
            }
        }

        // The closing brace goes back to the base indent with offset 0.
        printer.newline();
        
        if (justBreakSeen)
        {
            printer.setIndent(indentInit, 0);
        }
        else
        {
            printer.setIndent(indentInit, 0);
        }
        
        printer.write("}");

        // Undoes the extra level a next_line_shifted opening brace added.
        if (braceStyle.equals("next_line_shifted"))
        {
        	printer.outdent();
        }
		
		return false;
	}

	/**
	 * Object expressions print as {key=value, ...} through printMapInit.
	 */
	public boolean visitLiteralText(ObjectExpression node, PrettyWriter printer)
	{
    	printMapInit(node, printer); 
		
		return false;
	}

	/**
	 * Object values share the object-expression layout.
	 */
	public boolean visitTypedText(ObjectValue node, PrettyWriter printer)
	{
    	printMapInit(node, printer); 
		
		return false;
	}

	/**
	 * Writes the name of the node's binding.
	 */
	public boolean visitNameRef(Binding node, PrettyWriter printer)
	{
		printer.write(node.getBinding2().name());
		
		return false;
	}

	/**
	 * Prints the operator symbol and then the operand, parenthesising binary and conditional
	 * operands, as in -(a + b). The op must be a UnaryOp for the cast.
	 */
	public boolean visitUnary(UnaryExpr node, PrettyWriter printer)
	{
        Expression expr = node.getOperand();

        printer.writeToken(((UnaryOp)node.getOp()).getSymbol(), options.spaceBeforePrefix);

        // NOT always takes the pending space after it, whatever spaceAfterUnaryOperator says.
        if (options.spaceAfterUnaryOperator || (node.getOp() == UnaryOp.NOT))
        {
            printer.writeSpaceIfPending();
        }

        if (isSimpleOperand(expr))
        {
        	printOpenParen(printer);
        	visitExpr(expr, printer);
        	printCloseParen(printer);
        }
        else
        {
        	visitExpr(expr, printer);
        }
		
		return false;
	}

	/**
	 * Overloaded references print as an empty object body {}.
	 */
	public boolean visitBlockBody(OverloadedRef node, PrettyWriter printer)
	{
		printEmptyBody(node, printer);

		return false;
	}

	
	/**
	 * Prints inner.column, with the column name written right after the dot.
	 */
	public boolean visitFieldAccess(ColumnRef2 node, PrettyWriter printer)
	{
        Expression right = node.getInner();
        
        visitExpr(right, printer);
        
        printer.write(".");

        printer.write(node.getColumnName());
        
		return false;
	}

	/**
	 * ListExpr3 prints as its type name followed by its arguments; the comma spacing comes from
	 * the declaration-comma options.
	 */
	public boolean visitCall(ListExpr3 node, PrettyWriter printer)
	{
    	boolean parenStandalone = options.spaceBeforeDeclarationComma;
    	boolean addSpaceInside = options.spaceAfterDeclarationComma;
    	
        printCallArguments(node, parenStandalone, addSpaceInside, printer);
		
		return false;
	}

	
	/**
	 * Prints the target and then, only when an argument exists, = argument, so a CastExpr without
	 * an argument prints as its bare target. The target must be an Expression for the cast.
	 */
	public boolean visitAssign(CastExpr node, PrettyWriter printer)
	{
        Expression target = (Expression)node.getTarget();

        visitExpr(target, printer);

        Expression argument = node.getArgument();

        if (argument != null)
        {
            printer.writeToken("=", options.spaceBeforeAssign);

            if (options.spaceAfterAssign)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(argument, printer);
        }
		
		return false;
	}

	/**
	 * Prints while(cond) and the body. A braced body may move its brace to the next line under
	 * next_line_on_wrap. Any other body goes on an indented new line; a NullExpr body prints its ;
	 * there through visitEmpty, since this loop has no printSemicolon path.
	 */
	public boolean visitWhile(DoWhileStatement node, PrettyWriter printer)
	{
		printLabel(node.getLabel(), printer);

        printer.write("while");

        // Taken after the keyword and before the condition, so any indent added while printing the
        // condition counts as a wrapped header in printWrapHint.
        int startLevel = printer.indentLevel;

        printer.writeToken("(", options.spaceBeforeWhileParen);

        if (options.spaceInsideWhileParens)
        {
            printer.writeSpaceIfPending();
        }

        visitExpr(node.getCondition(), printer);
        
        printer.writeToken(")", options.spaceBeforeWhileCloseParen);

        Conditional body = node.getBody();

        if (body instanceof ListExpr)
        {
            printWrapHint(startLevel, options.blockBraceStyle, printer);

            printNode(body, printer);
        }
        else
        {
            printer.newline();
            printer.indent();
            printNode(body, printer);
            printer.outdent();
        }
		
		return false;
	}

    // fallbacks for nodes without a dedicated layout
    
	protected boolean visitRawAssign(Binding2 node, PrettyWriter printer)
	{
        // Same layout as visitAssign: the target, then = argument only when an argument exists.
        Expression target = (Expression)node.getTarget();

        visitExpr(target, printer);

        Expression argument = node.getArgument();

        if (argument != null)
        {
            printer.writeToken("=", options.spaceBeforeAssign);

            if (options.spaceAfterAssign)
            {
                printer.writeSpaceIfPending();
            }

            visitExpr(argument, printer);
        }
		
		return false;
	}

	/**
	 * Last-resort layout: the expression's own toString, written as is.
	 */
	protected boolean visitOtherExpr(Expression node, PrettyWriter printer)
	{
    	printer.write(node.toString());
		
		return false;
	}

	/**
	 * Writes the value's original source text unchanged.
	 */
	protected boolean visitRawText(Value node, PrettyWriter printer)
	{
    	printer.write(node.getSourceText());
		
		return false;
	}

	/**
	 * Writes the variable's name as is.
	 */
	protected boolean visitTextNode(VariableExpr node, PrettyWriter printer)
	{
    	printer.write(node.getVariableName());
		
		return false;
	}

	/**
	 * The matches hooks send the generic fallbacks to the layouts above, casting the context to
	 * PrettyWriter just as the enter overrides do.
	 */
	@Override
	protected boolean matchesVariableExprDefault(VariableExpr node, Object printer)
	{
		return visitTextNode(node, (PrettyWriter)printer);
	}

	@Override
	protected boolean matchesValue(Value node, Object printer)
	{
		return visitRawText(node, (PrettyWriter)printer);
	}

	/**
	 * Any expression without a more specific handler prints through toString.
	 */
	@Override
	protected boolean matchesExpression(Expression node, Object printer)
	{
		return visitOtherExpr(node, (PrettyWriter)printer);
	}

	@Override
	protected boolean matchesBinding2(Binding2 node, Object printer)
	{
		return visitRawAssign(node, (PrettyWriter)printer);
	}

	/**
	 * Each enter override casts the context to PrettyWriter and defers to one visit method, so the
	 * visitor must be driven with a PrettyWriter as its context or the cast throws
	 * ClassCastException. This table is the only link between node classes and visit methods, so a
	 * method's layout follows from the class it receives, not from its name.
	 */
	@Override
	public boolean enter(DoWhileStatement node, Object printer)
	{
		return visitWhile(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(CastExpr node, Object printer)
	{
		return visitAssign(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ListExpr3 node, Object printer)
	{
		return visitCall(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ColumnRef2 node, Object printer)
	{
		return visitFieldAccess(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(OverloadedRef node, Object printer)
	{
		return visitBlockBody(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(UnaryExpr node, Object printer)
	{
		return visitUnary(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(Binding node, Object printer)
	{
		return visitNameRef(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ObjectValue node, Object printer)
	{
		return visitTypedText(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ObjectExpression node, Object printer)
	{
		return visitLiteralText(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(SwitchStatement node, Object printer)
	{
		return visitSwitch(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(StringValue node, Object printer)
	{
		return visitString(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(VariableRef node, Object printer)
	{
		return visitIdentifier(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(StatementList node, Object printer)
	{
		return visitParenthesized(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(NullExpr3 node, Object printer)
	{
		return visitSkip(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(VoidExpr node, Object printer)
	{
		return visitSkipCase(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ArgSpec node, Object printer)
	{
		return visitSpread(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(NullTest node, Object printer)
	{
		return visitNullCheck(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(Delegating node, Object printer)
	{
		return visitAnnotation(node, (PrettyWriter)printer);
	}

	/**
	 * LongLiteral goes to visitComment, which also runs the inherited enter before writing.
	 */
	@Override
	public boolean enter(LongLiteral node, Object printer)
	{
		return visitComment(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(IfStatement node, Object printer)
	{
		return visitIf(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(IfExpression node, Object printer)
	{
		return visitPreIf(node, (PrettyWriter)printer);
	}

	/**
	 * For loops arrive as CaseExpr.
	 */
	@Override
	public boolean enter(CaseExpr node, Object printer)
	{
		return visitFor(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ColumnAccess node, Object printer)
	{
		return visitMemberAccess(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(WrapperExpr2 node, Object printer)
	{
		return visitExpressionLine(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ColumnRef node, Object printer)
	{
		return visitLabel(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ListExpr2 node, Object printer)
	{
		return visitVariables(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(NullExpr2 node, Object printer)
	{
		return visitExit(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(NullExpr node, Object printer)
	{
		return visitEmpty(node, (PrettyWriter)printer);
	}

	/**
	 * Do loops arrive as NamedAssign.
	 */
	@Override
	public boolean enter(NamedAssign node, Object printer)
	{
		return visitDoWhile(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(WrapperExpr node, Object printer)
	{
		return visitStatementLine(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(NameNode node, Object printer)
	{
		return visitContinue(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ConditionalNode node, Object printer)
	{
		return visitTernary(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(BinaryExpression node, Object printer)
	{
		// BinaryExpression prints as an indexed access, not as an operator expression; operators
		// come through BinaryExpr.
		return visitLabeledLoop(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(CastExpression node, Object printer)
	{
		return visitForEach(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(CaseExpression node, Object printer)
	{
		return visitCase(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(FunctionCall node, Object printer)
	{
		return visitDefault(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(BreakNode node, Object printer)
	{
		return visitBreak(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ListExpr node, Object printer)
	{
		return visitBlockStatement(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(BinaryExpr node, Object printer)
	{
		return visitBinary(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ListValue node, Object printer)
	{
		return visitClassDecl(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ArrayAccess node, Object printer)
	{
		// ArrayAccess goes to visitMethodDecl, which prints target[index].
		return visitMethodDecl(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(AssignExpr node, Object printer)
	{
		return visitFieldDecl(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ArrayInitializer node, Object printer)
	{
		return visitEnumDecl(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(ConstructorCall node, Object printer)
	{
		return visitExpressionStatement(node, (PrettyWriter)printer);
	}

	@Override
	public boolean enter(PhantomNode node, Object printer)
	{
		return visitRoot(node, (PrettyWriter)printer);
	}

	/**
	 * visitExpr and the printNode overloads all pass the node to the inherited visit with the same
	 * writer, so children share the parent's indentation and column; the separate overloads only
	 * accept the different static types callers hold.
	 */
	private void visitExpr(Expression expr, PrettyWriter printer)
	{
		visit(expr, printer);
	}

	private void printNode(Node2 node, PrettyWriter printer)
	{
		visit(node, printer);
	}

	private void printNode(Conditional node, PrettyWriter printer)
	{
		visit(node, printer);
	}

	private void printNode(Copyable node, PrettyWriter printer)
	{
		visit(node, printer);
	}
}
