/*
 * Empty class with no members or behaviour.
 */
package app.flow;

class Placeholder
{
}
