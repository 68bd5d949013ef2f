/*
 * Thrown by ExpiryCheck to end a body scan early; carries the dispatcher.
 */
package session;

import codegen.CompileException;

class RestartSignal extends CompileException {

    final PlanDispatcher dispatcher;

    RestartSignal(PlanDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

}
