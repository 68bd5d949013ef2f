/*
 * Implements Environment by handing each call to a wrapped Environment with the same arguments and
 * returning its result unchanged; the single exception is log, which answers 0 without reaching
 * the delegate. ResourceEstimator wraps its scheduler in one of these, so compiling a tree only to
 * count instructions emits no log messages.
 */
package app.flow;

import com.soldanex.config.fpga.log.FPGALogLevel;

import alloc.Environment;
import alloc.Interval;

import app.compile.InstructionFactory;
import app.workflow.ConfigHolder;
import app.workflow.FlowElement;

import expr.Symbol;

import memory.TemplateSource;

import session2.Endpoint;

import types.DataType;

/**
 * Environment that forwards every call to another environment,
 * except log output, which is dropped.
 */
class DelegatingContext implements Environment {
    /**
     * Target of every forwarded call except log; each forwarder dereferences it, so it must be set
     * for anything but log to work.
     */
    final Environment delegate;

    final ResourceEstimator owner;

    DelegatingContext(ResourceEstimator owner, Environment delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public int execute(int address, int contextAddress, int metaAddress, int flags) throws Interval {
        // Exceptions of type Interval thrown by the delegate propagate to the caller as they are.
        return delegate.execute(address, contextAddress, metaAddress, flags);
    }

    @Override
    public long log(FPGALogLevel level, String message, int entityId, int varId) {
        // Level, message and ids are ignored and the delegate is never consulted, so every log
        // request yields 0.
        return 0;
    }

    @Override
    public int getFlags() {
        return delegate.getFlags();
    }

    @Override
    public long getTime() {
        return delegate.getTime();
    }

    @Override
    public int lookup(Endpoint endpoint) {
        return delegate.lookup(endpoint);
    }

    @Override
    public alloc.Lookup getSymbol(int symbolId) {
        return delegate.getSymbol(symbolId);
    }

    @Override
    public String nameOf(DataType type) {
        return delegate.nameOf(type);
    }

    @Override
    public int getValueAt(int index) {
        return delegate.getValueAt(index);
    }

    @Override
    public InstructionFactory getConfig() {
        return delegate.getConfig();
    }

    @Override
    public TemplateSource getState() {
        return delegate.getState();
    }

    @Override
    public int resolve(Endpoint endpoint) {
        return delegate.resolve(endpoint);
    }

    @Override
    public int bind(FlowElement value) {
        return delegate.bind(value);
    }

    @Override
    public Symbol fetch(ConfigHolder config, int key) {
        return delegate.fetch(config, key);
    }

    @Override
    public int query(ConfigHolder config) {
        return delegate.query(config);
    }
}
