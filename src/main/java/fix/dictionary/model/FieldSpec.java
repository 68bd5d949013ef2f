package fix.dictionary.model;

/**
 * The layout of a message's fields as the decoder sees it.
 */
public interface FieldSpec
{
	/** Returns the header of the schema, which tells the byte order. */
	SchemaHeader getEncoding();

	/** Returns the length of the message's root block in bytes. */
	int getBase();

	int getId();
}
