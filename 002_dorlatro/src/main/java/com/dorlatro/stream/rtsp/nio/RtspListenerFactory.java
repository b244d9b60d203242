/*
 * Supplies the listener that RtspServerChannelInitializer installs on each accepted channel.
 */
package com.dorlatro.stream.rtsp.nio;

public interface RtspListenerFactory {

	// Data methods
	public RtspListener getListener();
}
