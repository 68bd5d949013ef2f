/*
 * Static entry that hands compilation to a ProgramSlicer, returning its Timetable or propagating
 * SliceException.
 */
package model3;

import alloc.Allocator;
import alloc.Environment;
import alloc.ProgramSlicer;
import alloc.SliceException;
import app.diagnostics.MessageReporter;

public class Compiler {
    /**
     * Created once and reused by every compile call.
     */
    private static Allocator backend = new ProgramSlicer();

    public static Timetable compile(Context context, Environment environment, MessageReporter reporter) throws SliceException {
        return backend.allocate(context, environment, reporter);
    }
}
