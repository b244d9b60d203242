/*
 * The JMX management interface through which remote clients start, stop and query the daemon.
 */
package com.dorlatro.daemon;

public interface DaemonMXBean {
    public void start() throws Exception;
    public void stop() throws Exception;
    public boolean isRunning();
}
