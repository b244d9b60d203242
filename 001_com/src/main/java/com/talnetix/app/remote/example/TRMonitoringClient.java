/*
 * Prints one console line for each stream packet it receives. Packet type 1 is cast to a control
 * packet, and its stream action picks a start, format-change or stop message. Type 2 is cast to a
 * media packet and reported with the byte length of its samples, and any other type is reported as
 * unknown. No state is kept between calls.
 */
package com.talnetix.app.remote.example;

import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;

/** Example client class that handles streaming packet events.
 */
public class TRMonitoringClient
    implements StreamPacketListener
    {
    @Override
    public void handlePacket( StreamPacket sp )
	{
	switch ( sp.getPacketType() )
	    {
	    case 1:	// control packet
		{
		StreamControlPacket scp = (StreamControlPacket)sp;
		// Stream actions other than 1, 2 and 3 fall through the switch and print nothing.
		switch ( scp.getStreamAction() )
		    {
		    case 1:	// stream start
			System.out.println( "Stream starting. Stream ID: " +
			    scp.getStreamId() +
			    "\nMedia format: " +
			    scp.getCodeName().toString() );
			break;
		    case 2:	// new media format
			System.out.println( "New media format for stream. Stream ID: " +
			    scp.getStreamId() +
			    "\nNew media format: " +
			    scp.getCodeName().toString() );
			break;
		    case 3:	// stream stop
			System.out.println( "Stream ended. Stream ID: " +
			    scp.getStreamId() );
			break;
		    }
		}
		break;
	    case 2:	// media packet
		{
		StreamMediaPacket smp = (StreamMediaPacket)sp;
		System.out.println( "Media samples for stream. Stream ID: " +
		    smp.getStreamId() +
		    " Byte count: " + smp.getMediaSamples().length );
		}
		break;
	    default:
		System.out.println( "Unknown streaming packet." );
		break;
	    }
	
	}
    }
