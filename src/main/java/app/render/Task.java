/*
 * Base for units of work run against a parse context; subclasses supply execute.
 */
package app.render;

import errors.LoadException;

abstract class Task {
	abstract void execute(ParseContext context) throws LoadException;
}
