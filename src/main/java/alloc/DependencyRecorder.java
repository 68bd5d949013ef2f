/*
 * Walks a host's workflow tree and gives each binding it meets a block from the high end of the
 * context's global allocator. It stores the block's address in the placement table under the
 * binding's value number. ProgramContext runs it once from its constructor, before any program
 * frame is pushed. Host, container and section-holder nodes record their own bindings; flow
 * elements record nothing and return false.
 */
package alloc;

import app.workflow.Binding;
import app.workflow.Context;
import app.workflow.ContainerNode;
import app.workflow.DefaultVisitor;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.SectionHolder;
import expr.NamedReference;
import memory.TemplateSource;

import java.util.Collection;

/**
 * Assigns addresses to all global variables
 */
class DependencyRecorder extends DefaultVisitor<ProgramContext>
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
private final TemplateSource numbering;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  DependencyRecorder(TemplateSource numbering)
  {
    // Supplies both the size computation and the rounding applied to each allocated block.
    this.numbering=numbering;
  } // DependencyRecorder(TemplateSource)


/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Numbers a reference to the variable and allocates memory for it at the high end.
 */
void recordAccess(Binding variable_, ProgramContext context_)
  {
    NamedReference reference = new NamedReference(variable_);
    // The value number from expressionFolder is the key under which the address is stored in
    // mapping.
    int index = context_.expressionFolder.indexOf(reference);
    int size  = numbering.fit(reference.getType().getSizeIn(numbering, true));
    // Allocating from the high end keeps the low end of the region free; ProgramSlicer.initContext
    // starts its aligned slice layout at lowUsedEnd.
    int addr  = context_.scope.allocateHigh(size);
    context_.mapping.set(index, addr);
  } // recordAccess(Binding, ProgramContext)


void recordAllAccesses(Context node_, ProgramContext context_)
  {
    // Bindings are allocated in iteration order, so that order fixes their addresses; a node
    // without bindings allocates nothing.
    for (Binding binding : (Collection<Binding>) node_.getBindings())
      {
        recordAccess(binding, context_);
      }
  } // recordAllAccesses(Context, ProgramContext)


@Override
public boolean visit(FlowHost host_, ProgramContext context_)
  {
    recordAllAccesses(host_, context_);
    // Only this handler returns true; the container, section-holder and flow-element handlers all
    // return false.
    return true;
  } // visit(FlowHost, ProgramContext)


@Override
protected boolean visitChild(ContainerNode program, ProgramContext ctx_)
  {
    recordAllAccesses(program, ctx_);
    return false;
  } // visitChild(ContainerNode, ProgramContext)


@Override
protected boolean visitSectionHolder(SectionHolder sp, ProgramContext ctx_)
  {
    recordAllAccesses(sp, ctx_);
    return false;
  } // visitSectionHolder(SectionHolder, ProgramContext)


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
@Override
protected boolean visitFlowElement(FlowElement template_, ProgramContext ctx_)
  {
    return false;
  } // visitFlowElement(FlowElement, ProgramContext)

} // DependencyRecorder
