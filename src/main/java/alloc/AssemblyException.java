/*
 * Signals an assembly failure, passing only its message on to SliceException.
 */
package alloc;

public class AssemblyException extends SliceException {

	public AssemblyException(String message) {
		super(message);
	}
	
}
