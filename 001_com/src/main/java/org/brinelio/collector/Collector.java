/*
 * Common contract for line sources: register a listener, query state, stop.
 */
package org.brinelio.collector;

public interface Collector
{
	void addListener(CollectorListener listener);
	boolean isRunning();
	void close();
}
