/*
 * Immutable link in the stack of program frames that ProgramContext pushes and pops; each frame
 * holds the current program, its statements and its slot count, and points to the frame below.
 */
package alloc;

import app.workflow.ContainerNode;

import java.util.List;

/**
 * A frame in the stack of programs being compiled.
 */
class ProgramFrame
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
final ContainerNode program;

  final List statements;

  /**
   * Returned by ProgramContext.getWidth; ProgramSlicer.allocate slices the program only when this
   * exceeds one.
   */
  final int count;

/**
 * Null for the first frame pushed.
 */
final ProgramFrame parent;

ProgramFrame(ContainerNode program, List statements, int count, ProgramFrame parent)
  { super();
    this.program=program;
    this.statements=statements;
    this.count=count;
    this.parent=parent;
  }
} // ProgramFrame
