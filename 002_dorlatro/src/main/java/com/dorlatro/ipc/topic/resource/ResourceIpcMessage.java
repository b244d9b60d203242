package com.dorlatro.ipc.topic.resource;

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
 * IpcMessage describing the creation, update or removal of a resource
 * 
 *
 */
public class ResourceIpcMessage implements IpcMessage {
	public ResourceIpcMessage() {
	}

	@Override
	public byte[] toByteArray() throws IOException {
		// Field order is the wire format and must match fromByteArray: type byte, timeStamp,
		// group, type, resourceId, address, path, format byte, four-byte length, payload.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream( baos );
		try {
			
			dos.write( messageType.value() & 0xFF );

			dos.writeLong( timeStamp );

			// Each writeUTF field throws NullPointerException when null and UTFDataFormatException
			// when its modified UTF-8 form is over 65535 bytes.
			dos.writeUTF( resourceGroup );
			
			dos.writeUTF( resourceType );
			
			dos.writeLong( resourceId );
			
			dos.writeUTF( resourceAddress );
			
			dos.writeUTF( resourcePath );

			dos.write( payloadFormat.value() & 0xFF );

			// A null and an empty payload both encode as length 0, so decoding leaves
			// messagePayload null.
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
		// Null or empty input leaves every field unchanged, including the default resourceId of
		// -1.
		if ( data == null || data.length <= 0 ) {
			return;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream( data );
		DataInputStream dis = new DataInputStream( bais );
		try {

			// At end of stream read yields -1, masked to 255, which valueOf rejects with
			// IllegalArgumentException.
			messageType = ResourceIpcMessageType.valueOf( dis.read() & 0xFF );

			timeStamp = dis.readLong();

			resourceGroup = dis.readUTF();
			
			resourceType = dis.readUTF();

			resourceId = dis.readLong();

			resourceAddress = dis.readUTF();
			
			resourcePath = dis.readUTF();
			
			payloadFormat = IpcPayloadDataFormat.valueOf( dis.read() & 0xFF );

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
					// A payload shorter than its declared length is reported as an IOException
					// rather than returned partly filled.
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
	
	// Type of resource message
	public ResourceIpcMessageType messageType = ResourceIpcMessageType.CREATE;
	
	// Time of the message send, milliseconds from UNIX epoch
	public long timeStamp = 0;
	
	// The group of this resource
	public String resourceGroup = "";

	// The type of resource
	public String resourceType = "";

	// The ID of this resource
	public long resourceId = -1;
	
	// The address/endpoint of the resource
	public String resourceAddress = "";
	
	// The path of this resource
	public String resourcePath = "";

	// Format of the message payload
	public IpcPayloadDataFormat payloadFormat = IpcPayloadDataFormat.XML;
	
	// Data payload, may be null/empty if no data was sent
	public byte[] messagePayload = null;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "RESOURCE " + messageType.toString() + "\n" );
		sb.append( "TIME: " + DateUtility.getSdfISO8601().format( new Date( timeStamp ) ) + "\n" );
		sb.append( "RESOURCE GROUP: " + resourceGroup + "\n" );
		sb.append( "RESOURCE TYPE: " + resourceType + "\n" );
		sb.append( "RESOURCE ID: " + resourceId + "\n" );
		sb.append( "RESOURCE ADDRESS: " + resourceAddress + "\n" );
		sb.append( "RESOURCE PATH: " + resourcePath );
		if ( messagePayload != null ) {
			sb.append( "\n" );
			sb.append( "DATA FORMAT: " + payloadFormat.toString() + "\n" );
			sb.append( "RESOURCE [" + messagePayload.length + "]:" + "\n" + new String( messagePayload ) );
		}

		return ( sb.toString() );
	}
}
