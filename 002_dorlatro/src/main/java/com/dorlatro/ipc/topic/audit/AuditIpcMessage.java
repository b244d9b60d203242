package com.dorlatro.ipc.topic.audit;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcPayloadDataFormat;
import com.dorlatro.util.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * IpcMessage carrying an audit event
 * 
 *
 */
public class AuditIpcMessage implements IpcMessage {
	public AuditIpcMessage() {
	}

	@Override
	public byte[] toByteArray() throws IOException {
		// Field order here is the wire format and must match fromByteArray exactly: sourceId,
		// timeStamp, one format byte, a four-byte length, then the payload bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream( baos );
		try {
			/*
			 * write sourceId
			 */
			dos.writeUTF( sourceId );

			/*
			 * write time stamp
			 */
			dos.writeLong( timeStamp );

			/*
			 * write payloadFormat
			 */
			dos.write( payloadFormat.value() & 0xFF );

			/*
			 * write payload length
			 */
			int dataLen = ( messagePayload == null ? 0 : messagePayload.length );
			dos.writeInt( dataLen );

			/*
			 * write payload, if there is some
			 */
			if ( dataLen > 0 ) {
				dos.write( messagePayload );
			}
			
		} finally {
			try {
				dos.close();
			} catch ( IOException e ) {
				// ignore close error
			}
		}
		return baos.toByteArray();
	}
	
	@Override
	public void fromByteArray( byte[] data ) throws IOException {
		// Null or empty input leaves every field unchanged rather than failing.
		if ( data == null || data.length <= 0 ) {
			return;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		DataInputStream dis = new DataInputStream( bais );
		try {
			/*
			 * read sourceId
			 */			
			sourceId = dis.readUTF();

			/*
			 * read time stamp
			 */
			timeStamp = dis.readLong();

			/*
			 * read payloadFormat
			 */
			payloadFormat = IpcPayloadDataFormat.valueOf( dis.read() & 0xFF );

			/*
			 * read payload length
			 */
			int dataLen = dis.readInt();
			
			/*
			 * read payload, if there is some
			 */
			messagePayload = null;
			if ( dataLen > 0 ) {
				// Checking the length against the bytes left before allocating means a corrupt or
				// oversized length throws IOException instead of allocating a huge array.
				int remaining = dis.available();
				if ( dataLen > remaining ) {
					throw new IOException( "Expected " + dataLen + " but only " + remaining + " payload bytes available" );
				}
				messagePayload = new byte[ dataLen ];
				if ( dataLen > 0 ) {
					int dataRead = dis.read( messagePayload );
					if ( dataRead != dataLen ) {
						throw new IOException( "Expected " + dataLen + " but read " + dataRead + " payload bytes" );
					}
				}
			}
			
		} finally {
			try {
				dis.close();
			} catch ( IOException e) {
				// ignore close error
			}
		}
	}

	/*
	 * Members
	 */
	
	// The Source ID of the message
	public String sourceId = "";
	
	// Time of the message send, milliseconds from UNIX epoch
	public long timeStamp = 0;
	
	// Format of the message payload
	public IpcPayloadDataFormat payloadFormat = IpcPayloadDataFormat.XML;
	
	// Data payload, may be null/empty if no data was sent
	public byte[] messagePayload = null;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "AUDIT EVENT" + "\n" );
		sb.append( "SOURCE: " + sourceId + "\n" );
		sb.append( "TIME: " + DateUtility.getSdfISO8601().format( new Date( timeStamp ) ) );
		if ( messagePayload != null ) {
			sb.append( "\n" );
			sb.append( "DATA FORMAT: " + payloadFormat.toString() + "\n" );
			sb.append( "EVENT DATA [" + messagePayload.length + "]:" + "\n" + new String( messagePayload ) );
		}

		return ( sb.toString() );
	}
}
