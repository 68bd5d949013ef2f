/*
 * Mutable holder of a raw field map, a namespace and a name.
 */
package lookup;

import java.util.Map;

class NameBinding {
	Map fields;

	String namespace;

	String name;
}
