/*
 * Allocation result: a table of long rows and a depth.
 */
package model3;

public interface Timetable {
    long[][] getRows();

    int getDepth();
}
