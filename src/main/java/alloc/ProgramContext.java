package alloc;

import app.workflow.Binding;
import app.workflow.ContainerNode;
import app.workflow.FlowHost;
import app.workflow.NodeNotFoundException;
import app.workflow.Visitable;
import memory.BidirectionalAllocator;
import memory.BlockAllocator;
import memory.GrowableIntArray;
import memory.SlotTable;
import model3.Context;
import model3.Options;

import java.util.List;

/**
 * The code generator working context for a host and the program currently being compiled.
 */
public class ProgramContext implements Context
{
/*----------------------------------------------------------------------------------------------
 | Instance members
 \----------------------------------------------------------------------------------------------*/
private final FlowHost host;


/**
 * Constants and general expressions are numbered separately: getGraph and getLibrary expose this
 * folder, getOrdering exposes expressionFolder.
 */
private final NodeList2 constantFolder=new ConstantFolder();


  /**
   * Globals take addresses from the high end of this region (allocateHigh), while ProgramSlicer
   * lays out slice registers from lowUsedEnd upward, so the two grow toward each other.
   */
  final BlockAllocator scope=new BidirectionalAllocator(memory.Region.GLOBAL);


  final NodeList2 expressionFolder=new ValueNumbering();


  /**
   * Maps numbers from expressionFolder to the addresses DependencyRecorder allocated.
   */
  final SlotTable mapping=new GrowableIntArray();


private final DependencyRecorder visitor;


private ProgramFrame top;


private final Options options=Options.DEFAULT.copy();

/*----------------------------------------------------------------------------------------------
 | Constructors
 \----------------------------------------------------------------------------------------------*/
/**
 * Create a context without a current program.
 */
public ProgramContext(FlowHost host_, Environment env_)
  {
    // With no program, a base frame with null program, null statements and width 0 is pushed.
    this(host_, env_, null);
  }

/**
 * Create a context and record the addresses of the host's global variables.
 */
public ProgramContext(FlowHost host_, Environment env_, ContainerNode program_)
  {
    this.host=host_;
    // The recorder must exist before the host is visited below.
    this.visitor=new DependencyRecorder(env_.getState());

    // Visiting in the constructor gives every host global an address before any frame is pushed.
    visitor.visit((Visitable) host_, this);

    if (program_ != null)
      {
        // The width of this frame comes from the environment flags; getWidth reports it.
        push(program_, program_.getBody().getItems(), env_.getFlags());
      }
    else
      {
        push(null, null, 0);
      }
  }

/*----------------------------------------------------------------------------------------------
 | Interface methods
 \----------------------------------------------------------------------------------------------*/
@Override
public int getWidth()
  {
    // A frame always exists after construction; after the base frame is popped, top is null and
    // this and the other frame accessors throw NullPointerException.
    return top.count;
  } // getWidth()


@Override
public NodeList2 getGraph()
  {
    return constantFolder;
  } // getGraph()


@Override
public BlockAllocator getRegisters()
  {
    return scope;
  } // getRegisters()


@Override
public SlotTable getPlacement()
  {
    return mapping;
  } // getPlacement()


@Override
public NodeList2 getOrdering()
  {
    return expressionFolder;
  } // getOrdering()


@Override
public List getNodes()
  {
    return top.statements;
  } // getNodes()


@Override
public ContainerNode getMapping()
  {
    return top.program;
  } // getMapping()


/**
 * Searches the current program first, and then falls back to the host.
 */
@Override
public Binding getBinding(String name_)
  {
    // Returns null instead of throwing when neither the current program nor the host defines the
    // name.
    try
      {
        return getMapping() != null ? getMapping().findBinding(name_) : host.findBinding(name_);
      } 
    catch (NodeNotFoundException nested)
      {
        try
          {
            return host.findBinding(name_);
          }
        catch (NodeNotFoundException ignored)
          {
            return null;
          } 
      } 
  } // getBinding(String)


/**
 * The allocator of the registers of the host and its programs.
 */
public BlockAllocator getFrame()
  {
    return scope;
  } // getFrame()


/**
 * The constants of all programs, numbered.
 */
public NodeList2 getLibrary()
  {
    return constantFolder;
  } // getLibrary()


/*----------------------------------------------------------------------------------------------
 * Object methods
 \----------------------------------------------------------------------------------------------*/
public void pop()
  {
    // No check is made here; popping the base frame leaves top null.
    top = top.parent;
  } // pop()


public void push(ContainerNode program_, List statements_, int count_)
  {
    // The new frame links to the current top, so pop restores the previous program.
    this.top=new ProgramFrame(program_, statements_, count_, top);
  } // push(ContainerNode, List, int)

} // ProgramContext
