package com.dorlatro.ipc.topic.metadata;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcPayloadDataFormat;
import com.dorlatro.util.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class MetaDataIpcMessage implements IpcMessage {
	public MetaDataIpcMessage() {
	}

	@Override
	public byte[] toByteArray() throws IOException {
		// Field order is the wire format and must match fromByteArray: type byte, sequenceNumber,
		// sessionId, timeStamp, format byte, four-byte length, payload.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream( baos );
		try {
			
			/*
			 * write messageType
			 */
			dos.write( messageType.value() & 0xFF );

			/*
			 * write sequenceNumber
			 */			
			dos.writeLong( sequenceNumber );

			/*
			 * write sessionId
			 */			
			dos.writeUTF( sessionId );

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
		// Null or empty input leaves every field at its current value.
		if ( data == null || data.length <= 0 ) {
			return;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		DataInputStream dis = new DataInputStream( bais );
		try {
			/*
			 * read messageType
			 */
			messageType = MetaDataIpcMessageType.valueOf( dis.read() & 0xFF );

			/*
			 * read sequenceNumber
			 */
			sequenceNumber = dis.readLong();

			/*
			 * read sessionId
			 */			
			sessionId = dis.readUTF();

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
				// The length is checked against the remaining bytes before allocation, so a
				// corrupt length throws IOException instead of allocating a large array.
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
	
	// Type of the message
	public MetaDataIpcMessageType messageType = MetaDataIpcMessageType.INITIAL;
	
	// Sequence Number of this Message
	public long sequenceNumber = 0;
	
	// Session ID of this Meta Data
	public String sessionId = "";
	
	// Time of the message send, milliseconds from UNIX epoch
	public long timeStamp = 0;
	
	// Format of the message payload
	public IpcPayloadDataFormat payloadFormat = IpcPayloadDataFormat.XML;
	
	// Data payload, may be null/empty if no data was sent
	public byte[] messagePayload = null;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "METADATA " + messageType.toString() + " " + sessionId + "\n" );
		sb.append( "SEQ NO: " + sequenceNumber + "\n" );
		sb.append( "TIME: " + DateUtility.getSdfISO8601().format( new Date( timeStamp ) ) );
		if ( messagePayload != null ) {
			sb.append( "\n" );
			sb.append( "DATA FORMAT: " + payloadFormat.toString() + "\n" );
			sb.append( "META DATA [" + messagePayload.length + "]:" + "\n" + new String( messagePayload ) );
		}

		return ( sb.toString() );
	}
}
