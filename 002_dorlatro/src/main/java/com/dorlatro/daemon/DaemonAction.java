package com.dorlatro.daemon;

import java.util.concurrent.Callable;

/**
 * A Callable that can also undo its effect.
 */
public interface DaemonAction<V> extends Callable<V> {
    void revert();  // undo the call(), e.g. make up for failed action
}
