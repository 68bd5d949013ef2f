/*
 * Members that expose a primitive type together with a length.
 */
package fix.dictionary.model;

public interface TypedMember
{
	PrimitiveType getType();
	
	int getLength();
}
