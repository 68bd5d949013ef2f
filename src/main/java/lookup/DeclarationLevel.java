/*
 * Enumerates two declaration levels, FILE and LOCAL, with no behaviour attached.
 */
package lookup;

enum DeclarationLevel {
	FILE,

	LOCAL;
}
