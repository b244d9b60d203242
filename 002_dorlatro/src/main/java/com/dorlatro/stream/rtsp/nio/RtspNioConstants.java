/*
 * Shared size limit, used both as the aggregator's content cap and as the receive buffer limit per
 * read.
 */
package com.dorlatro.stream.rtsp.nio;

class RtspNioConstants {
	
	// Performance
	public static int MAX_BYTES_PER_READ = 2048;
}
