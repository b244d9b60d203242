/*
 * Decodes streamed audio per stream. A stream-start control packet allocates a decoder for the
 * packet's codec name and stores it under the stream id. Media packets with that id are decoded
 * through it, and their encoded and decoded byte counts are printed. A stream-stop packet drops
 * the entry. The decoder table is the only state shared between calls, so a media packet whose
 * stream start was never seen only prints a missing-decoder message.
 */
package com.talnetix.app.remote.example;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;

import java.util.Hashtable;

/** Example client class that handles streaming packets events.
 */
public class TRPlaybackClient
    implements StreamPacketListener
    {
    /**
     * Maps each Integer stream id to its Decoder; the table is untyped, so lookups need a cast,
     * and Hashtable methods are synchronized.
     */
    private Hashtable decodersTable = new Hashtable();

    public TRPlaybackClient( )
	{
	}

    @Override
    public void handlePacket( StreamPacket sp )
	{
	switch ( sp.getPacketType() )
	    {
	    case 1:	// control packet
		{
		StreamControlPacket scp = (StreamControlPacket)sp;
		switch ( scp.getStreamAction() )
		    {
		    case 1:	// stream start
			{
			System.out.println( "Stream starting. Stream ID: " +
			    scp.getStreamId() +
			    "\nMedia format: " +
			    scp.getCodeName() );
			// Initialise a decoder
			Integer key = scp.getStreamId();	
			Decoder decoder = DecoderSelector.getInstance().allocateDecoder( scp.getCodeName() );
			// A second start for the same stream id replaces the decoder stored earlier.
			decodersTable.put( key, decoder );
			}
			break;
		    // A format change is only printed; the decoder chosen at stream start stays in the
		    // table and keeps decoding this stream.
		    case 2:	// new media format
			System.out.println( "New media format for stream. Stream ID: " +
			    scp.getStreamId() +
			    "\nNew media format: " +
			    scp.getCodeName() );
			break;
		    case 3:	// stream stop
			{
			System.out.println( "Stream ended. Stream ID: " +
			    scp.getStreamId() );
			// Release our decoder
			Integer key = scp.getStreamId();	
			if ( decodersTable.containsKey( key ) )
			    decodersTable.remove( key );
			}
			break;
		    }
		}
		break;
	    case 2:	// media packet
		{
		StreamMediaPacket smp = (StreamMediaPacket)sp;
		Integer key = smp.getStreamId();	
		Decoder decoder = (Decoder)decodersTable.get( key );
		if ( decoder == null )
		    {
		    System.out.println( "Missing decoder?!?" );
		    break;
		    }
		else 
		    {
		    // The output buffer is the encoded length times the decoder's expansion factor, so 160
		    // encoded bytes with a factor of 2 give a 320-byte buffer.
		    byte decodedBytes[] = new byte[ smp.getMediaSamples().length * decoder.getExpansionFactor() ];
		    int decodedByteCount = 
			decoder.decode(
			smp.getMediaSamples(), 0, smp.getMediaSamples().length,
			decodedBytes, 0 );
		    System.out.println( "Media samples for stream. Stream ID: " +
			smp.getStreamId() +
			" Encoded byte count: " + smp.getMediaSamples().length +
			" Decoded byte count: " + decodedByteCount );
		    }
		}
		break;
	    default:
		System.out.println( "Unknown streaming packet." );
		break;
	    }
	
	}
    }
