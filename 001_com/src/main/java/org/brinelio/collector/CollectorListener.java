/*
 * Callback receiving each collected text line and failure messages.
 */
package org.brinelio.collector;

public interface CollectorListener
{
	void handleLine(String line);
	void handleCollectorFailure(String message);
}
