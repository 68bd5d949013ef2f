/*
 * Compiles a container's body items into a timetable and writes one looked-up register row per
 * slot into the tuple record. compileRange pushes the stream onto the listener, stores the
 * timetable in indexMap under the stream, and pops in finally even on failure. ProfiledNode
 * failures are reported and, like SliceException, rethrown as FontException.
 */
package app.codec;

import alloc.ProfiledNode;
import alloc.SliceException;
import app.workflow.ContainerNode;
import model3.Compiler;
import model3.Timetable;

import java.util.List;

class StreamCompiler
{
    final ContainerNode stream;
    final TupleRecord writer;

    StreamCompiler(ContainerNode stream, TupleRecord writer)
    {
        this.stream = stream;
        this.writer = writer;
    }

    protected void compileStream(CompileState access)
        throws FontException
    {
        // Default range starts at slot 0 and spans as many slots as the sequence counter has
        // flags.
        compileRange(stream.getBody().getItems(), 0, access.sequenceCounter.getFlags(),
            access);
    }

    protected final void compileRange(List elementList, int start, int count, CompileState access)
        throws FontException
    {
        access.listener.push(stream, elementList, count);
        try
        {
            Timetable timetable = Compiler.compile(access.listener,
                access.sequenceCounter, access.reporter);
            // Each stream may be compiled once; a second compile would replace its recorded
            // timetable.
            assert !access.indexMap.containsKey(stream);
            access.indexMap.put(stream, timetable);
            // rows is indexed from 0 while record slots start at start: start 2, count 3 writes
            // slots 2, 3, 4 from rows 0, 1, 2.
            int[] rows = access.lookupRegisters(timetable.getRows(), start, count);
            int index = 0;
            for(int i = start, to = start + count; i < to; ++i)
            {
                writer.setAluMicrocode(i, rows[index]);
                ++index;
            }
        }
        catch(ProfiledNode e)
        {
            // An unknown location falls back to the stream's own observed position so the report
            // still points at source.
            access.reporter.reportScopeKind(e.getSettings(), e.getLocation().isUnknown()
                ? stream.getObserved()
                : e.getLocation());
            throw new FontException(e);
        }
        catch(SliceException e)
        {
            throw new FontException(e);
        }
        catch (Throwable ex)
        {
            // Anything else is logged with the stream name and rethrown unchanged.
            System.err.println("Cannot compile stream " +
                stream.getName() + " due to internal error: ");
            ex.printStackTrace(System.err);
            throw ex;
        }
        finally
        {
            access.listener.pop();
        }
    }
}
