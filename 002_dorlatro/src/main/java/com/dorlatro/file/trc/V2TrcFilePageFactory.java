/*
 * Splits a byte stream into pages. Each page holds one 300-byte audio packet, stamped 300 ms after
 * the one before, starting at fileStartTime. The first page also carries a leading stream-start
 * packet. The first read that comes up short ends the stream: it yields a page with a stream-end
 * packet instead of audio, and every later call throws EOFException.
 */
package com.dorlatro.file.trc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class V2TrcFilePageFactory {
	
    private static final int PACKET_BYTES  = 300;
    private static final int PACKET_MS     = 300;
    
    private DataInputStream dis;
    private long fileStartTime;
    private long packetTime;
    private boolean firstPage;
    private boolean lastPage;
    

	public V2TrcFilePageFactory(DataInputStream dis, long fileStartTime) {
		this.dis = dis;
		this.fileStartTime = fileStartTime;
		this.packetTime = fileStartTime;		
		this.firstPage = true;
		this.lastPage = false;
	}
	
	public TrcFilePage getPage() throws IOException {
		// on last page - end of file
		if (lastPage) throw new EOFException();

		TrcFilePage page = new TrcFilePage(fileStartTime);
		
		if (firstPage) {
			// virtual first packet ahead of the data
			TrcFilePacket packet = new TrcFilePacket(0, packetTime, TrcFileConstants.STREAM_START_PACKET);
			page.addPacket(packet);
			firstPage = false;
		}
		
	    byte[] data = new byte[PACKET_BYTES];

	    int dataRead = 0;
	    // A single read may return fewer bytes than asked, so keep reading until the buffer is
	    // full or the stream ends.
	    while (dataRead < data.length) {
	    	int n = dis.read(data, dataRead, data.length - dataRead);
	    	if (n < 0) break;
	    	dataRead += n;
	    }
	    
	    // The bytes of a short read are not put in any packet. Example: from start 1000, two full
	    // packets leave packetTime at 1600, so the end packet is stamped 1300.
	    if (dataRead != data.length) {
	    	// virtual last packet - set start time to 1 packet before end of partial packet data to measure partial data duration
			TrcFilePacket packet = new TrcFilePacket(0, packetTime - PACKET_MS, TrcFileConstants.STREAM_END_PACKET);
			page.addPacket(packet);
	    	lastPage = true;
	    } else {
	    	TrcFilePacket packet = new TrcFilePacket(data, data.length, 0, packetTime, TrcFileConstants.AUDIO_PACKET);
	    	page.addPacket(packet);
	    	// Only a full packet advances the clock.
	    	packetTime += PACKET_MS;
	    }
	    
	    return page;
	}
}
