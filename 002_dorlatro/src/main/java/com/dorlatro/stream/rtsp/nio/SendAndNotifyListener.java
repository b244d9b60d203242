package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * Reports only real failures: success and cancellation are both ignored.
 */
public class SendAndNotifyListener implements ChannelFutureListener {

	// Private data members
	private RtspListener rtspListener;
	
	public SendAndNotifyListener(RtspListener rtspListener) {
		// Check parameters
		if (rtspListener == null) {
			throw new IllegalArgumentException("Specify listener for RTSP events");
		}
		
		this.rtspListener = rtspListener;
	}

	// cf	a channel future object
	@Override
	public void operationComplete(ChannelFuture cf) {
		// Was the operation a success?
		if (cf.isSuccess() == true) {
			return;
		}

		// Was the operation cancelled?
		if (cf.isCancelled() == true) {
			return;
		}

		// Error case
		rtspListener.processException(new RtspExceptionEvent(cf.cause()));
	}
}
