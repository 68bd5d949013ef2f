package session;

import expr.FunctionCall;
import lombok.SneakyThrows;

/**
 * Checks a body for aggregate calls, to decide whether a processor's state can be dropped.
 */
class ExpiryCheck extends expr.DefaultVisitor<Void> {

    final PlanDispatcher dispatcher;

    ExpiryCheck(PlanDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * @return true if we continue
     * @throws RestartSignal if the called function is constant
     */
    @Override
    @SneakyThrows
    public boolean enter(FunctionCall call, Void ignore) {
        // The first aggregate call ends the whole walk; the caller catches RestartSignal rather
        // than reading a return value.
        if (call.getFunction().isAggregate()) {
            throw new RestartSignal(dispatcher);
        } else {
            return true;
        }
    }
}
