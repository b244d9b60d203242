package com.talnetix.app.embeddedui.common.util;

import javax.swing.SwingUtilities;

/**
 * Runs a piece of work on its own thread and then a completion step on the event dispatch
 * thread; the classic form of SwingWorker (not javax.swing.SwingWorker), taking an argument for
 * the work.
 * <p>
 * Subclasses implement construct, which runs on the worker thread, and may override finished,
 * which runs on the event dispatch thread after construct returns. Call start to begin.
 */
public abstract class SwingWorker {

    /**
     * What construct returned, once it has.
     */
    private Object value;

    /**
     * The argument given at creation, for construct to use.
     */
    protected Object argument;

    /**
     * The worker thread, kept in a holder so that it can be cleared when the work ends.
     */
    private ThreadVar threadVar;

    private static class ThreadVar {
        private Thread thread;

        ThreadVar(Thread t) {
            thread = t;
        }

        synchronized Thread get() {
            return thread;
        }

        synchronized void clear() {
            thread = null;
        }
    }

    /**
     * Creates the worker thread; it does not run until start is called.
     * @param argument Passed on to construct through getArgument.
     */
    public SwingWorker(Object argument) {
        this.argument = argument;

        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };

        Runnable doConstruct = new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    threadVar.clear();
                }
                SwingUtilities.invokeLater(doFinished);
            }
        };

        Thread t = new Thread(doConstruct, "SwingWorker");
        threadVar = new ThreadVar(t);
    }

    /**
     * The work, run on the worker thread.
     * @return Object The result, returned later by get.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct has returned. Does nothing here.
     */
    public void finished() {
    }

    public Object getArgument() {
        return argument;
    }

    protected synchronized Object getValue() {
        return value;
    }

    private synchronized void setValue(Object x) {
        value = x;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        Thread t = threadVar.get();
        if (t != null) {
            t.start();
        }
    }

    /**
     * Waits for construct to finish and returns its result.
     * @return Object The result of construct, or null if the waiting thread was interrupted.
     */
    public Object get() {
        while (true) {
            Thread t = threadVar.get();
            if (t == null) {
                return getValue();
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
