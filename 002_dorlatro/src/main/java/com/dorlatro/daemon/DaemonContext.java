/*
 * The lifecycle a daemon drives, in this order: init, startProcessing, stopProcessing, fini.
 */
package com.dorlatro.daemon;

public interface DaemonContext {
    boolean init(String applicationPropertiesFileName);
    void startProcessing();
    void stopProcessing();
    void fini();
}
