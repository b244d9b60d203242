package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.voip.passive.H323Message;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.sip.PeerUnavailableException;
import javax.sip.SipFactory;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a raw network packet. It allows parsing payload 
 * types such as SIP, H.323 and RTP into corresponding types provided by
 * protocol stacks such as Jain SIP.
 */
public class Packet {
	
	/**
	 * Creates a new object by wrapping an existing buffer
	 * @param buffer that this packet will wrap
	 */
	public Packet(ByteBuffer buffer) {
		this.byteBuffer = buffer;
		
		payloadType = 0;
		sourceAddress = null;
		destinationAddress = null;
		packetSize = 0;
		validFlag = false;		
	}
	/**
	 * Parse the wrapped buffer as one packet and 
	 * populate this object to represent the packet that got parsed
	 */
	public void fromRaw() {
		
		// Starts valid. Each failed step clears the flag and sets the position to 0 before
		// returning.
		validFlag = true;
		// The 15-byte header is size (2), type (1), destination address (4) and port (2), then
		// source address (4) and port (2). It is read in the buffer's byte order, big-endian for
		// ByteBuffer.allocate. The size is a signed short, so a value over 32767 reads negative
		// and fails the check below.
		packetSize = byteBuffer.getShort(0);
		payloadType = byteBuffer.get(2);
		// A heartbeat counts as valid with no size check and no addresses, so getSource and
		// getDestination stay null.
		if(payloadType == HEARTBEAT) {
			return;
		}
		
		// The size includes the header, so it must be at least 15 and no more than the buffer
		// limit.
		if(packetSize < PAYLOAD_OFFSET || packetSize > byteBuffer.limit()) {
			logger.debug("Packet metadata problem: size " + packetSize);
			validFlag = false;
			byteBuffer.position(0);
			return;
		}
		
		byte[] dstAddressBytes = new byte[] {
				byteBuffer.get(3), byteBuffer.get(4), byteBuffer.get(5),
				byteBuffer.get(6)
		};
		InetAddress address = null; 
		try {
			address = InetAddress.getByAddress(dstAddressBytes);
		} catch (UnknownHostException e) {
			logger.debug("Packet metadata problem", e);
			validFlag = false;
			byteBuffer.position(0);
			return;
		}
		
		int port = byteBuffer.getShort(7);
		// getShort is signed. For example, port 50000 (0xC350) reads as -15536, and adding 65536
		// restores 50000.
		if(port < 0) {
			port += 65536;
		}
		try {
			destinationAddress = new InetSocketAddress(address, port);
		}
		catch(IllegalArgumentException e) {
			logger.debug("Packet metadata problem", e);
			validFlag = false;
			byteBuffer.position(0);
			return;
		}
		
		byte[] srcAddressBytes = new byte[] {
				byteBuffer.get(9), byteBuffer.get(10), byteBuffer.get(11),
				byteBuffer.get(12)
		};
		try {
			address = InetAddress.getByAddress(srcAddressBytes);
		} catch (UnknownHostException e) {
			logger.debug("Packet metadata problem", e);
			validFlag = false;
			byteBuffer.position(0);
			return;
		}
		
		port = byteBuffer.getShort(13);
		if(port < 0) {
			port += 65536;
		}
		try {
			sourceAddress = new InetSocketAddress(address, port);
		}
		catch(IllegalArgumentException e) {
			logger.debug("Packet metadata problem", e);
			validFlag = false;
			byteBuffer.position(0);
			return;
		}
		byteBuffer.position(0);
	}
	
	/**
	 * @return is this a valid packet?
	 */
	public boolean isValid() {
		return validFlag;
	}
	/**
	 * @return the payload type as byte identifier
	 */
	public byte getPayloadType() {
		return payloadType;
	}
	
	/**
	 * @return the source address for this packet
	 */
	public InetSocketAddress getSource() {
		return sourceAddress;
	}
	
	/**
	 * @return the destination address for this packet
	 */
	public InetSocketAddress getDestination() {
		return destinationAddress;
	}

	/**
	 * @return packet size in bytes, including the header
	 */
	public int getPacketSize() {
		return packetSize;
	} 
	
	/**
	 * @return Payload of the packet
	 */
	public byte[] getPayload() {
		if(!isValid()) {
			// An invalid packet yields an empty array rather than null.
			return new byte[0];
		}
		// For example, packetSize 215 gives a 200-byte payload read from offset 15. The position
		// goes back to 0 so repeated calls return the same bytes.
		byteBuffer.position(PAYLOAD_OFFSET);
		byte[] payload = new byte[packetSize - PAYLOAD_OFFSET];
		byteBuffer.get(payload);
		byteBuffer.position(0);
		return payload;
	}
	
	/**
	 * @return SIP textual string parsed into 
	 * an object implementing javax.sip.message.Message
	 * interface as used in Jain-SIP protocol stack.
	 */
	public Message getSipMessage() {
		Message sipMessage = null;
		
		if(!isValid() || !(payloadType == SIP)) {
			return null;
		}
		
		MessageFactory mf = null;
		try {
			mf = SipFactory.getInstance().createMessageFactory();
		} catch (PeerUnavailableException e) {
			logger.error("Cannot create SIP message factory", e);
			return null;
		}
		
		byte[] sipPayload = getPayload();
		String sipPayloadString = null;
		try {
			sipPayloadString = new String(sipPayload, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			logger.error("Cannot create SIP meassage - unsupported SIP contenet encoding", e);
			return null;
		}
		// A SIP status line begins with "SIP/2.0". Anything else is parsed as a request.
		if(sipPayloadString.startsWith("SIP/2.0")) {
			try {
				sipMessage = mf.createResponse(sipPayloadString);
			} catch (ParseException e) {
				logger.error("Cannot create SIP response message", e);
				sipMessage = null;
			}
		}
		else {
			try {
				sipMessage = mf.createRequest(sipPayloadString);
			} catch (ParseException e) {
				logger.error("Cannot create SIP request message", e);
				sipMessage = null;
			}
		}		
		return sipMessage;
	}
	
	/**
	 * @return an instance of our custom H.323 message
	 * created with the payload parsed in
	 */
	public H323Message getH323Message() {
		H323Message h323Message = null;
		
		if(!isValid() || !(payloadType == H323)) {
			return null;
		}
		
		byte[] h323Payload = getPayload();
		String h323PayloadString = null;
		try {
			h323PayloadString = new String(h323Payload, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			logger.error("Cannot create H.323 meassage - unsupported H.323 contenet encoding", e);
			return null;
		}
		h323Message = new H323Message(); 
		StringTokenizer st = new StringTokenizer(h323PayloadString, "\n");
		while(st.hasMoreTokens()) {
			String line = st.nextToken();
			// Each line is a one-character tag, one separator character, then the value. Shorter
			// lines cannot hold that and are skipped. 'a' and 'm' lines are passed whole, the
			// others only their trimmed text from index 2.
			if(line.length() < 2) {
				logger.warn("Invalid H.323 message: " + line);
				continue;
			}
			switch(line.charAt(0)) {
				case 'a':
					h323Message.setAudioParams(line);
					break;
				case 'c':
					h323Message.setCallId(line.substring(2).trim());
					break;
				case 'd':
					h323Message.setCallee(line.substring(2).trim());
					break;
				case 'i':
					h323Message.setDtmfDigit(line.substring(2).trim());
					break;
				case 'm':
					h323Message.setMediaParams(line);
					break;
				case 'r':
					h323Message.setCallReference(line.substring(2).trim());
					break;
				case 's':
					h323Message.setCaller(line.substring(2).trim());
					break;
				case 't':
					h323Message.setMessageType(Integer.parseInt(line.substring(2).trim()));
					break;
				default:
					logger.warn("Invalid H.323 message: " + line.substring(2)); 
					break;
			}
		}
		return h323Message;
	}

	/**
	 * @return rtp packet parsed in to an object of 
	 * com.dorlatro.protocol.rtp.RtpPacket type
	 */
	public RtpPacket getRtpPacket() {
		RtpPacket rtpPacket = null;
		
		if(!isValid() || !(payloadType == RTP)) {
			return null;
		}

		byte[] rtpPayload = getPayload();
		try {
			rtpPacket = new RtpPacket(rtpPayload);
		} catch (RtpException e) {
			logger.error("Can not create RTP packet", e);
			rtpPacket = null;
		}

		return rtpPacket;
	}

	/**
	 * @return String representation of this raw packet
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		if(!isValid()) {
			s.append("INVALID packet");
			return s.toString();
		}
		switch(payloadType) {
			case SIP:
				s.append("Payload type: SIP\n");
				break;
			case H323:
				s.append("Payload type: H323\n");
				break;
			case RTP:
				s.append("Payload type: RTP\n");
				break;
			default:
				s.append("Payload type: UNKNOWN\n");
				break;
		}

		s.append("Source: "+sourceAddress.toString()+"\n");
		s.append("Destination: "+destinationAddress.toString()+"\n");
		s.append("Size: ").append(getPacketSize());
		s.append("\n");
		return s.toString(); 
	}

	public static final byte SIP = 1;
	public static final byte RTP = 2;
	public static final byte HEARTBEAT = 3; 
	public static final byte H323 = 4;
	
	public static final int PAYLOAD_OFFSET = 15;
	
	private ByteBuffer byteBuffer;
	private boolean validFlag;
	private byte payloadType;
	private InetSocketAddress sourceAddress;
	private InetSocketAddress destinationAddress;
	private int packetSize;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip");	
}
