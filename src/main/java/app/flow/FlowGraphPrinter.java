/*
 * Renders a successor graph as an indented text listing in two passes over the same structure. The
 * first pass, labelCollection and labelNode, puts a label for every node and every non-empty
 * clause or root collection into one shared map and finds the deepest nesting level. That depth
 * fixes the column where successor lists begin. The second pass, printCollection and printNode,
 * uses a visited set so each node is printed at most once; its line holds the label, index,
 * context, dependency flags and successor labels. An optional active collection limits which
 * members of a collection are descended into.
 */
package app.flow;

import collections.CopyableList;
import collections.IdentityHashSet;
import collections.OpenHashSet;
import debug.Debug;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class FlowGraphPrinter
// Helper class to produce printer listing.
{
  /**
   * Width of one nesting step; appendIndent puts a dot at every multiple of it, and clause nesting
   * adds two steps.
   */
  private static final int indentWidth = Debug.getInt("soldanex.debug.indent",2
                                      );
  
  
  /**
   * Labels a non-empty collection as "r" plus the next number, with an optional title, then labels
   * the members that pass the active filter one level deeper. It returns the deepest level
   * reached; an empty collection gets no label and returns the level it was given.
   */
  private static int labelCollection(
    Collection<?>   elements,
    Map<Object, String> labels,
    int             level,
    String          title,
    Collection<?> active)
  { int deepest = level;
    if (!elements.isEmpty())
    { StringBuilder s = new StringBuilder();
      // Numbers come from the map size, so collections and nodes share one sequence; in dumpGraph
      // the roots become "r1 [entry]" and the first root node becomes "s2".
      s.append('r').append(labels.size()+1);
      if (title != null)
        s.append(' ').append(title);
      labels.put(elements,s.toString());
      for (Object next: elements)
        if (active == null || active.contains(next))
          deepest = Math.max(deepest, labelNode((Instruction)next, labels, level+1));
    }
    return deepest;
  }

  /**
   * Each element is labelled only once, so an element reached again adds no label and no
   * recursion. The label is the kind prefix plus the next number, right-aligned to four
   * characters; kinds other than the two listed get no prefix.
   */
  private static int labelNode(Instruction element,
               Map<Object, String>               labels,
               int                 level)
  { int deepest = level;
    if (!labels.containsKey(element))
    { String prefix = "";
      switch(element.getKind())
      { case STATEMENT :
          prefix = "s";
          break;
        case PREDICATE :
          prefix = "p";
          break;
      }
      String nodeInd = prefix+(labels.size()+1);
      labels.put(element, String.format("%4s", nodeInd));
      Block predicate = element.getPredicate();
      // An IF predicate labels both clauses; any other predicate kind labels only its then clause,
      // titled as a loop body.
      if (predicate != null)
        if (predicate.getBlockKind() == BlockKind.IF)
          deepest
            = Math.max
              (Math.max(deepest, labelCollection(element.getPredicate().getThenClause(
               ),labels,level+1,"[then-clause]",null)),
               labelCollection(element.getPredicate().getElseClause(
               ),labels,level+1,"[else-clause]",null));
        else
          deepest
            = Math.max
              (deepest, labelCollection(element.getPredicate().getThenClause(
               ),labels,level+1,"[loop-body]",null));
    }
    return deepest;
  }

  /**
   * Labels first, then prints; with an indent width of 2 and a deepest level of 3, successor lists
   * start at column 55 + 2*3 = 61.
   */
  public static StringBuilder dumpGraph(Successors graph,
                  StringBuilder s)
  { Map<Object, String> labels = new HashMap<Object, String>();
    int deepest = labelCollection(graph.getRoots(),labels,0,"[entry]",null);
    int nodeWidth = 55;
    int indent = nodeWidth + (indentWidth*deepest);
    printCollection(s,graph.getRoots(),labels,
                    new OpenHashSet(),0,indent, null);
    return s;
  }

  /**
   * Nodes already in the visited set print nothing, which also stops repeated descent into shared
   * clauses. A predicate's clauses are printed two steps deeper than the predicate itself.
   */
  private static void printNode(
    StringBuilder s,
    Instruction inst,
    Map<Object, String> labels,
    Set<Instruction> visited,
    int level,
    int indent,
    Collection<?> active)
  { if (!visited.contains(inst))
    { appendIndent(s,0,level);
      visited.add(inst);
      appendNodeLabel(s,inst,labels.get(inst));
      appendSuccessors(s,inst,labels,indent);
      s.append('\n');
      if (inst.getPredicate() != null)
      { printCollection(s,inst.getPredicate().getThenClause(),labels,visited,
                        level+(indentWidth*2),indent, active);
        printCollection(s,inst.getPredicate().getElseClause(),labels,visited,
                        level+(indentWidth*2),indent, active);
      }
    }
  }

  /**
   * Appends "name(index)" only when the dependency is of the wanted kind. It returns true when it
   * appended, and the caller ORs that into spaceRequired, so entries after the first are separated
   * by one space.
   */
  private static boolean appendFlag(
    StringBuilder s,
    int           index,
    Dependency    dependency,
    Dependency    dstFlag,
    String        name,
    boolean       spaceRequired)
  { if (dependency != dstFlag)
      return false;
    if (spaceRequired)
      s.append(' ');
    s.append(name);
    s.append('(').append(index).append(')');
    return true;
  }

  /**
   * For each target node and each dependency kind recorded against it, this writes text such as "
   * / t(3) a(5)". Nothing is written when the table is empty.
   */
  private static void appendDefUse(
    StringBuilder s,
    Instruction  node)
  {
    DependencyTable dependencies = node.getOutgoing();
    if (!dependencies.isEmpty())
    { s.append(" / ");
      boolean spaceRequired = false;
      for(Instruction struck: (Iterable<Instruction>) dependencies)
        for(Dependency dependency: dependencies.getEntry(struck).keySet())
        { spaceRequired |= appendFlag(s,struck.getIndex(),dependency,
                                      Dependency.TRUE_DEP,"t",spaceRequired);
          spaceRequired |= appendFlag(s,struck.getIndex(),dependency,
                                      Dependency.ANTI_DEP,"a",spaceRequired);
          spaceRequired |= appendFlag(s,struck.getIndex(),dependency,
                                      Dependency.OUTPUT_DEP,"o",spaceRequired);
        }
    }
  }

  /**
   * Fills columns from current up to indent; from 0 to 5 with width 2 this gives dot, space, dot,
   * space, dot.
   */
  private static void appendIndent(StringBuilder s, int current, int indent)
  { for (int j = current; j < indent; j += 1)
      if ((j%indentWidth) == 0)
        s.append('.');
      else
        s.append(' ');
  }

  /**
   * Uses identity keys, so distinct but equal collections keep separate labels.
   */
  public static StringBuilder dumpNodes(Instruction first,Collection<?> active,StringBuilder s)
  { Map<Object, String> labels = new IdentityHashMap<Object, String>();
    // Label both the collected nodes and the collected root node to size
    // the prefix.
    int deepest = Math.max(labelNode(first,labels,0),labelCollection(active,labels,0,null,active));
    int nodeWidth = 55;
    int indent = nodeWidth + (indentWidth*deepest);
    IdentityHashSet visited = new IdentityHashSet();
    printNode(s,first,labels,visited,0,indent,active);
    if (first.getPredicate() == null)
      // Print the active nodes as an indented collection if the first node
      // is not a predicate.
      printCollection(s,active,labels,visited,indentWidth,indent,active);
    else
      // Otherwise print each active node at the top level.
      for(Object node: active)
          printNode(s,(Instruction)node,labels,visited,0,indent,active);
    return s;
  }

  /**
   * The index is zero-padded to three digits, so index 7 prints as "(007)". A node of a kind other
   * than PREDICATE or STATEMENT still gets its index, followed by empty text.
   */
  private static void appendNodeLabel(
    StringBuilder s,
    Instruction  inst,
    String       label)
// Append the label of the predicate, block or expression node.
  { StringBuilder postfix = new StringBuilder();
    switch(inst.getKind())
    { case PREDICATE :
        Block tree = inst.getPredicate();
        switch(tree.getBlockKind())
        { case LOOP :
            postfix.append("LOOP ");
            break;
        }
        postfix.append(tree.getContext());
        appendDefUse(postfix,tree);
        break;
      case STATEMENT :
        CompilationHook stmt = inst.getStatement();
        postfix.append(stmt.getContext());
        appendDefUse(postfix,stmt);
        break;
    }

    s.append(label);
    if (postfix != null)
    { s.append(" (").append(String.format("%03d",inst.getIndex())).append(") ");
      s.append(postfix);
    }

  }
  
  private static void printCollection(
    StringBuilder   s,
    Collection<?>   nodes,
    Map<Object, String> labels,
    Set<Instruction> visited,
    int             level,
    int             indent,
    Collection<?> active)
/***************************************************************************
 * Print the collection of nodes associated with a predicate or of a root
 * collection.
 *
 * @param  s           the target stringbuilder
 * @param  nodes       nodes to be printed
 * @param  labels      label map for the analysis
 * @param  visited     set of printed nodes
 * @param  level       indent level
 * @param  indent      indent position for blocks (if any)
 **************************************************************************/
  { if (nodes.isEmpty())
      return;
    appendIndent(s,0,level);
    s.append(labels.get(nodes));
    s.append('\n');
    // Members are printed one step deeper than the collection header. A member outside the active
    // collection is skipped together with its clauses.
    for (Object node: nodes)
    { if (active == null || active.contains(node))
        printNode(s,(Instruction)node,labels,visited,level+indentWidth,indent, active);
    }
  }

  private static void appendSuccessors(
    StringBuilder s,
    Instruction  node,
    Map<Object, String> labels,
    int              indent)
/***************************************************************************
 * Append the list of successors starting at the current line position
 * possibly padding to <var>indent</var> after the position.
 *
 * @param  s        append target
 * @param  node     source graph node
 * @param  labels   label map
 * @param  indent   padded position of the list
 **************************************************************************/
  { CopyableList successors = node.getSuccessors();
    if (successors.isEmpty())
      return;
    // When the builder holds no newline yet, lastIndexOf returns -1, so the line starts at 0.
    // Padding runs from the current column to indent; a 20-character line with indent 61 gets 41
    // more characters.
    int lineStart = s.lastIndexOf("\n")+1;
    appendIndent(s,s.length()-lineStart,indent);
    s.append(" { ");
    s.append(labels.get(successors.get(0)));
    for (int j = 1; j < successors.size(); j += 1)
      s.append(", ").append(labels.get(successors.get(j)));
    Block tree = node.getPredicate();
    // A loop head with fewer than two successors shows a placeholder second entry, printed as
    // "null".
    if (tree != null && tree.getBlockKind() == BlockKind.LOOP && successors.size() < 2)
      // Append empty second successor for a loop head.
      s.append(", ").append((Object) null);
    s.append(" }");
  }
}
