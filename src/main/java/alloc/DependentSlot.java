/*
 * A Region that also keeps a list of dependent regions and a reference count, which
 * InstructionResolver uses to place and release children.
 */
package alloc;

import java.util.ArrayList;
import java.util.List;

public class DependentSlot extends Region {

	final List dependents = new ArrayList();
	int refCount;
	
	DependentSlot(int minRow, int minCol, int rowCount, int colCount,
			int next, DependentSlot parent, int depth) {
		super(minRow, minCol, rowCount, colCount, next, parent, depth);
	}
	
}
