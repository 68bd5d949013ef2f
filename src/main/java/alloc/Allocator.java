/*
 * Turns a context and environment into a Timetable, reporting messages or throwing SliceException.
 */
package alloc;

import app.diagnostics.MessageReporter;
import model3.Context;
import model3.Timetable;

public interface Allocator {
    Timetable allocate(Context context, Environment environment, MessageReporter reporter) throws SliceException;
}
