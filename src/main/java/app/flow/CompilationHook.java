/*
 * Marker subtype of Instruction that declares no members of its own.
 */
package app.flow;

public interface CompilationHook extends Instruction
{

}
