/*
 * Exposes width, height and depth as integers.
 */
package alloc;

public interface Sizes {
    int getWidth();

    int getHeight();

    int getDepth();
}
