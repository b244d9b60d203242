/*
 * Acts as the answering SIP side of one call and turns its signalling and received RTP into a
 * single stream of records that getPacket hands out. JAIN SIP events enter through the SipListener
 * methods and go to an FSM. The FSM's current State handles each request, sends responses through
 * SipHelper and queues every SIP message it receives or sends as a record. It names the next state
 * by setting doneProcessing and nextStateId. RTP arrives on a non-blocking DatagramChannel bound
 * to rtpAddress and is polled only when the queue is empty, then forwarded or dropped according to
 * filterRtp. The states share the dialog and the SDP offer and answer through fields of the
 * endpoint, and the SDP this side builds declares audio only as recvonly or inactive.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketChannel;
import com.talnetix.dom.telephony.voip.medpro.RtpMediaFormats;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.Origin;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SdpParseException;
import javax.sdp.SessionDescription;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipEndpoint implements PacketChannel, SipListener {

	/**
	 * Only stores settings: no socket is bound and no state machine exists until open, so SIP
	 * events are dropped and isProcessingComplete reports true meanwhile. filterRtp starts true,
	 * so received RTP is discarded until addRtpDestinationFilter is called.
	 */
	public SipEndpoint(SipHelper sipHelper, String callId, InetSocketAddress rtpAddress, boolean traceSignalling) {
		if (logger.isDebugEnabled()) logger.debug("Starting SIP Endpoint " + callId + " with RTP address: " + rtpAddress.toString() );
		
    	this.sipHelper = sipHelper;
    			
        this.callId = callId;
        this.rtpAddress = rtpAddress;
        this.filterRtp = true;
        this.rtpChannel = null;
        this.packetQueue = new LinkedList();
        this.traceSignalling = traceSignalling;
       
        this.fsm = null;
	}

	public String getCallId() {
		return(this.callId);
	}
	
	public InetSocketAddress getRtpAddress() {
		return(this.rtpAddress);
	}
	
	/**
	 * True whenever fsm is null, that is before open and after close, so getPacket stops polling
	 * RTP then; otherwise true only once the machine has reached the COMPLETED state.
	 */
	public boolean isProcessingComplete() {
		return (this.fsm == null) ? true : this.fsm.isProcessingComplete();
	}
	
    /**
     * Each call builds a fresh FSM in IDLE and binds the RTP channel through the idle state's
     * open. A second open while the channel is still bound fails in State.open with
     * TelephonyProviderException.
     */
    @Override
	public void open() throws TelephonyProviderException {
    	this.fsm = new FSM();
    	this.fsm.open();		    	
	}

    /**
     * Lets the current state finish, which for a state holding a dialog means flushing RTP and
     * asking SipHelper to end the dialog, and then drops the machine. The queue is cleared
     * afterwards, so records queued during that close are not returned and later getPacket calls
     * return null.
     */
    @Override
	public void close() {
		this.fsm.close();
		this.fsm = null;
		this.packetQueue.clear();
	}

	/**
	 * The argument is not used. Queued records come out oldest first. Only when the queue is empty
	 * is the RTP channel polled, and that call still returns null, so what it queued is handed out
	 * by the following calls. Returned buffers are left with their position at the end, not
	 * flipped.
	 */
	@Override
	public ByteBuffer getPacket(ByteBuffer packetBuffer) throws TelephonyProviderException {
		if (!this.packetQueue.isEmpty()) {
			ByteBuffer bb = (ByteBuffer) this.packetQueue.remove(0);
			return(bb);
		}
		else {
			if (!this.isProcessingComplete()) {
				this.queueRtpPackets();
			}
		}
		return null;
	}
	
    /**
     * Source filtering has no effect here: nothing changes and null is returned.
     */
    @Override
	public InetSocketAddress addRtpSourceFilter(InetSocketAddress filterSourceAddress) {
		return null;
	}
	
    @Override
	public InetSocketAddress removeRtpSourceFilter(InetSocketAddress filterSourceAddress) {
		return null;
	}
	
    /**
     * Adding any destination filter turns forwarding of received RTP on. The address is not
     * compared with datagrams and is returned unchanged.
     */
    @Override
	public InetSocketAddress addRtpDestinationFilter(InetSocketAddress filterDestinationAddress) {
		this.filterRtp = false;
		return filterDestinationAddress;
	}
	
    /**
     * Removing a destination filter puts RTP back into discard mode, whichever address is passed.
     */
    @Override
	public InetSocketAddress removeRtpDestinationFilter(InetSocketAddress filterDestinationAddress) {
		this.filterRtp = true;
		return filterDestinationAddress;
	}

	
// JAIN SIP handling
	
	@Override
    public void processRequest(RequestEvent event) {    
    	// Requests that arrive before open or after close are dropped without a response.
    	if (this.fsm == null) return;
        
        this.fsm.processRequest(event);
    }

    @Override
    public void processResponse(ResponseEvent event) {
    	if (this.fsm == null) return;
        
        // No state overrides processResponse, so responses are only logged and never cause a
        // transition.
        this.fsm.processResponse(event);
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    	// Only traced; transaction-terminated and timeout events never touch the state machine.
    	if (logger.isDebugEnabled()) this.callTrace("SIP transaction terminated");
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    	if (logger.isDebugEnabled()) this.callTrace("SIP dialog terminated");
    	// A terminated dialog runs the current state's close, which ends in COMPLETED from every
    	// state except COMPLETED itself. Unlike close, fsm stays set and the queue is kept, so
    	// queued records remain readable.
    	if (this.fsm == null) return;
        this.fsm.close();
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
    	if (logger.isDebugEnabled()) this.callTrace("SIP timout");
    }
    
	@Override
    public void processIOException(IOExceptionEvent event) {
		if (logger.isDebugEnabled()) this.callTrace("SIP IO problem to " + event.getTransport() + ":" + event.getHost() + ":" + event.getPort());
		// An I/O failure on the SIP side is handled like a terminated dialog.
		if (this.fsm == null) return;
        this.fsm.close();
    }
	
// Packet handling
	
	private boolean queueReceivedSipPacket(Message sipMessage) {
		// Treats the topmost Via as the sender and this stack's listening point as the receiver. A
		// message without any Via is logged and not queued, and false is returned; every caller
		// ignores that result.
		InetSocketAddress sourceAddress = null;
		boolean hasVia = false;
		ListIterator viaHeaderIter = sipMessage.getHeaders(ViaHeader.NAME);
		if (viaHeaderIter.hasNext()) {
		    ViaHeader via = (ViaHeader) viaHeaderIter.next();
		    sourceAddress = new InetSocketAddress(via.getHost(), getViaPort(via));
		    hasVia = true;
		}
		
		if (hasVia) {
			ListeningPoint lp = this.sipHelper.getListeningPoint();
			InetSocketAddress destinationAddress = new InetSocketAddress(lp.getIPAddress(), lp.getPort());
			return(queueSipPacket(sipMessage, sourceAddress, destinationAddress));
		}

		this.callError("Cannot determine source address for SIP message");
		return(false);
	}
	
	private boolean queueSentSipPacket(Message sipMessage) {
		// Mirror of queueReceivedSipPacket: the listening point is the source and the topmost Via
		// is the destination.
		ListeningPoint lp = this.sipHelper.getListeningPoint();
		InetSocketAddress sourceAddress = new InetSocketAddress(lp.getIPAddress(), lp.getPort());
		InetSocketAddress destinationAddress = null;
		boolean hasVia = false;
		ListIterator viaHeaderIter = sipMessage.getHeaders(ViaHeader.NAME);
		if (viaHeaderIter.hasNext()) {
		    ViaHeader via = (ViaHeader) viaHeaderIter.next();
		    destinationAddress = new InetSocketAddress(via.getHost(), getViaPort(via));
		    hasVia = true;
		}
		
		if (hasVia) {
			return(queueSipPacket(sipMessage, sourceAddress, destinationAddress));
		}
		
		this.callError("Cannot determine destination address for SIP message");
		return(false);
	}
	
	/** A Via without a port means the transport's default port. */
	private static int getViaPort(ViaHeader via) {
		int viaPort = via.getPort();
		// A port of -1 marks a Via without one. Example: a Via with transport TLS and no port
		// yields 5061, UDP or TCP without a port yields 5060, and an explicit port such as 5080 is
		// kept.
		if (viaPort == -1) {
			viaPort = "TLS".equalsIgnoreCase(via.getTransport()) ? ListeningPoint.PORT_5061 : ListeningPoint.PORT_5060;
		}
		return viaPort;
	}
	
	private boolean queueSipPacket(Message sipMessage, InetSocketAddress sourceAddress, InetSocketAddress destinationAddress) {
		// Record layout: 16-bit total size, the SIP type marker, destination address and port,
		// source address and port, then the message text. Only four address bytes are copied, so
		// the layout carries IPv4 addresses. Ports are written as 16-bit values, so a port such as
		// 40000 is stored as a negative short with the same 16 bits.
		byte[] srcAddress = sourceAddress.getAddress().getAddress();
		int srcPort = sourceAddress.getPort();
		byte[] dstAddress = destinationAddress.getAddress().getAddress();
		int dstPort = destinationAddress.getPort();
		
		byte[] msgBytes = null;
		try {
			// The message is serialised through its text form and encoded as UTF-8, a charset
			// every Java platform must support, so the catch branch is not expected to run.
			msgBytes = sipMessage.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.callError("Cannot get SIP message as bytes", e);
			return(false);
		}
		
		// The size covers the header given by Packet.PAYLOAD_OFFSET plus the message bytes; a
		// 600-byte message gives PAYLOAD_OFFSET + 600. The buffer is allocated at exactly this
		// size, so the puts fill it to capacity.
		short packetSize = (short) (Packet.PAYLOAD_OFFSET + msgBytes.length); 
		ByteBuffer packetBuffer = ByteBuffer.allocate(packetSize);
		packetBuffer.putShort(packetSize);
		packetBuffer.put(Packet.SIP);									// SIP packet type
		packetBuffer.put(dstAddress[0]);
		packetBuffer.put(dstAddress[1]);
		packetBuffer.put(dstAddress[2]);
		packetBuffer.put(dstAddress[3]);
		packetBuffer.putShort((short) dstPort);
		packetBuffer.put(srcAddress[0]);
		packetBuffer.put(srcAddress[1]);
		packetBuffer.put(srcAddress[2]);
		packetBuffer.put(srcAddress[3]);
		packetBuffer.putShort((short) srcPort);
		packetBuffer.put(msgBytes, 0, msgBytes.length);
		this.packetQueue.add(packetBuffer);
		
		return(true);
	}

	private boolean queueRtpPackets() {
		// One buffer is reused for every datagram, cleared before each receive; DatagramChannel
		// drops the bytes of a datagram beyond 2048 that do not fit.
		ByteBuffer rcvBuffer = ByteBuffer.allocate(2048);   // RTP receive buffer
		InetSocketAddress isa = null;
		
		// In discard mode the channel is drained until empty, so datagrams received while
		// filtering is on are never forwarded later.
		if (this.filterRtp) {
			// We discard any received RTP packets
			while (true) {
				rcvBuffer.clear();
				isa = null;
				try {
					// The channel is non-blocking, so receive returns null instead of waiting once
					// nothing is pending; that null is what ends each loop.
					isa = (InetSocketAddress) this.rtpChannel.receive(rcvBuffer);
					
					if (isa == null) break;  // no datagram available
				} catch (Exception e) {
					// Any receive failure, including on a closed channel, stops the loop, while
					// records already queued in this call stay in the queue.
					this.callError("Cannot read RTP packets", e);
					return(false);
				}
				
			}
			
			return(true);
		}
		
		while (true) {
			rcvBuffer.clear();
			isa = null;
			try {
				isa = (InetSocketAddress) this.rtpChannel.receive(rcvBuffer);
				
				if (isa == null) break;  // no datagram available
			} catch (Exception e) {
				this.callError("Cannot read RTP packets", e);
				return(false);
			}
			
			// The source is the sender address reported by receive; the destination is the
			// channel's bound local address, fetched again for each datagram.
			byte[] srcAddress = isa.getAddress().getAddress();
			int srcPort = isa.getPort();

			InetSocketAddress dcAddress = null;
			try {
				dcAddress = (InetSocketAddress) this.rtpChannel.getLocalAddress();
			} catch (IOException e) {
				// ignore
			}
			byte[] dstAddress = dcAddress.getAddress().getAddress();
			int dstPort = dcAddress.getPort();
			
			// Record is record size, packet type, destination IP/port, source IP/port, RTP packet data
			short packetSize = (short) (Packet.PAYLOAD_OFFSET + (rcvBuffer.capacity() - rcvBuffer.remaining()));
			ByteBuffer packetBuffer = ByteBuffer.allocate(packetSize);
			packetBuffer.putShort(packetSize);
			packetBuffer.put(Packet.RTP); 								// RTP packet
			packetBuffer.put(dstAddress[0]);
			packetBuffer.put(dstAddress[1]);
			packetBuffer.put(dstAddress[2]);
			packetBuffer.put(dstAddress[3]);
			packetBuffer.putShort((short) dstPort);
			packetBuffer.put(srcAddress[0]);
			packetBuffer.put(srcAddress[1]);
			packetBuffer.put(srcAddress[2]);
			packetBuffer.put(srcAddress[3]);
			packetBuffer.putShort((short) srcPort);
			packetBuffer.put(rcvBuffer.array(), 0, rcvBuffer.capacity() - rcvBuffer.remaining());
			this.packetQueue.add(packetBuffer);
		}
		
		return(true);	
	}
  
	
// Logging helpers
	
    private void callTrace(String msg) {
    	// Each helper prefixes the call id so log lines of different calls can be told apart.
    	logger.debug("[" + this.callId + "] " + msg);
    }

    private void callWarn(String msg) {
    	// Writes at error level, the same as callError.
    	logger.error("[" + this.callId + "] " + msg);
    }

    private void callError(String msg) {
    	logger.error("[" + this.callId + "] " + msg);
    }

    private void callError(String msg, Exception e) {
    	logger.error("[" + this.callId + "] " + msg, e);
    }
      
	
// State machine
	
    private class State {
  	
    	/**
    	 * These ids are what nextStateId holds and what FSM.setState switches on; 0, the initial
    	 * nextStateId, matches none of them.
    	 */
    	public static final int IDLE_STATE = 1;
    	public static final int INVITING_STATE = 2;
    	public static final int ACTIVE_STATE = 3;
    	public static final int REINVITING_STATE = 4;
    	public static final int TERMINATING_STATE = 5;
    	public static final int COMPLETED_STATE = 6;
    	
    	protected int stateId;
    	/**
    	 * nextStateId is read only when doneProcessing is true. Setting doneProcessing is what
    	 * makes FSM replace this state once the current call returns.
    	 */
    	protected int nextStateId;
    	protected boolean doneProcessing;
    	
    	/**
    	 * Every state object starts with doneProcessing false. FSM builds a new object for each
    	 * transition, so the flag never carries over.
    	 */
    	public State(int stateId) {
    		this.stateId = stateId;
    		this.nextStateId = 0;
    		this.doneProcessing = false;
    	}
    	
    	public int getStateId() {
    		return(this.stateId);
    	}
    	
    	public int getNextStateId() {
    		return(this.nextStateId);
    	}
    	
    	public boolean isDoneProcessing() {
    		return(this.doneProcessing);
    	}
    	
    	/**
    	 * Hooks that FSM.setState runs around each transition; the base versions do nothing.
    	 */
    	public void onEntry() {
    	}

    	public void onExit() {
    	}
    	
    	/**
    	 * Binds the shared RTP channel on rtpAddress. It runs only on the IDLE state of a freshly
    	 * built FSM, and no subclass overrides it. On failure the half-opened channel is closed
    	 * and rtpChannel reset to null, so a later open can try again.
    	 */
    	public void open() throws TelephonyProviderException {
    		if (rtpChannel != null) throw new TelephonyProviderException("SIP Endpoint already running");
    		
    		try {
				rtpChannel = DatagramChannel.open();
				// Non-blocking mode lets queueRtpPackets poll from getPacket without stalling it.
				rtpChannel.configureBlocking(false);
				rtpChannel.bind(rtpAddress);
				
		        if (logger.isDebugEnabled()) {
		        	SipEndpoint.this.callTrace("Started RTP service on: " + rtpAddress);
		        }
			} catch (SocketException e) {
				// SocketException is itself an IOException; both handlers clean up the same way.
				if (rtpChannel != null) {
					try {
						rtpChannel.close();
					} catch (IOException e1) {
					}
					rtpChannel = null;
				}
				throw new TelephonyProviderException("Cannot create RTP service on: " + rtpAddress, e);
			}
			catch (IOException e) {
				if (rtpChannel != null) {
					try {
						rtpChannel.close();
					} catch (IOException e1) {
					}
					rtpChannel = null;
				}
				throw new TelephonyProviderException("Cannot create RTP service on: " + rtpAddress, e);
			}   		
    	}

    	public void close() {
    		// Calling close again finds the field null and does nothing. A failed close is logged
    		// and the field is still cleared.
    		if (rtpChannel == null) return;
    		
    		try {
				rtpChannel.close();
				
		        if (logger.isDebugEnabled()) {
		        	callTrace("Stopped RTP service on: " + rtpAddress);
		        }
			} catch (IOException e) {
				callError("Failed to stop RTP service on: " + rtpAddress);
			}
			
			rtpChannel = null;
     	}
    	
   	
    	/**
    	 * Fallback for any request a state does not handle: logged and ignored, with no response
    	 * sent and no transition.
    	 */
    	public void processRequest(RequestEvent event) {
    		Request request = event.getRequest();
    		callWarn("Ignoring SIP request\n" + request.toString());
    	}
    	
    	public void processResponse(ResponseEvent event) {
    		Response response = event.getResponse();
    		callWarn("Ignoring SIP response\n" + response.toString());
    	}
   	
    }
    
    /**
     * Waits for the first INVITE. Success answers 100 and then 200 and moves to INVITING; every
     * failure path tries to answer 500 and ends the call in COMPLETED.
     */
    private class IdleState extends State {
    	public IdleState() {
    		super(State.IDLE_STATE);
    	}
    	
    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering IDLE state");
    		
    		// On a fresh endpoint these fields are already null.
    		sipDialog = null;
    		offerSdp = null;
    	    answerSdp = null;
    	}
    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving IDLE state");
    	}
    	
    	public void processRequest(RequestEvent event) {
    		Request sipRequest = event.getRequest();
    		if (traceSignalling) logger.info("\n" + sipRequest.toString());
	        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("-> TRVR\n" + sipRequest.toString());
	        
	        if (sipRequest.getMethod().compareTo(Request.INVITE) != 0) {
	        	super.processRequest(event);
	        	return;
	        }
	        
	        // The INVITE is queued before any response, so its record precedes the records of the
	        // replies.
	        SipEndpoint.this.queueReceivedSipPacket(sipRequest);
	        
	        ServerTransaction serverTransaction = sipHelper.getServerTransaction(event);
    		sipDialog = serverTransaction.getDialog();	
	        // Without a dialog the call cannot go on, so the INVITE is refused and the endpoint
	        // completes.
	        if (sipDialog == null) {
    			// Send response
		   		Response sipResponse = sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);  
		   		if (sipResponse != null) {
		   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
    		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
    		        queueSentSipPacket(sipResponse);
    			}
    			
    			nextStateId = COMPLETED_STATE;
    			doneProcessing = true;
    			return;
    		}
    		
    		// Send provisional response
   			Response sipResponse = sipHelper.sendResponse(Response.TRYING, serverTransaction);  
   			
   			// A null from sendResponse counts as a failed send. The endpoint then tries a 500 and
   			// gives up on the call.
   			if (sipResponse == null) {
   				sipResponse = sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);
    			if (sipResponse != null) {
		   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
    		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
    		        queueSentSipPacket(sipResponse);
   				}
   			
    			nextStateId = COMPLETED_STATE;
    			doneProcessing = true;
    			return;
    		}
   			
   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
	        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
	        queueSentSipPacket(sipResponse);
	        
	        // Analyze SDP data, if present
			byte[] sipRequestContent = sipRequest.getRawContent();
   			// A body means the INVITE carries the offer and the 200 carries this side's answer.
   			// With no body this side offers in the 200 and expects the answer in the ACK, which
   			// InvitingState parses.
   			if (sipRequestContent != null) {
	  			try {
					// The body bytes are decoded with the platform default charset.
					offerSdp = SdpFactory.getInstance().createSessionDescription(new String(sipRequestContent));
					
				} catch (SdpParseException e) {
					callError("Cannot parse SDP message", e);
					
					// Send failure response
			   		sipResponse = SipEndpoint.this.sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);  
			   		if (sipResponse != null) {
			   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
	    		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
	    		        queueSentSipPacket(sipResponse);
			   		}
	    			
	    			nextStateId = COMPLETED_STATE;
	    			doneProcessing = true;
	    			return;
				}	 

	  			answerSdp = SipEndpoint.this.getAnswerSdp(offerSdp);
	  			sipResponse = sipHelper.sendResponse(Response.OK, answerSdp, serverTransaction);
   			}
   			else {
   	   			offerSdp = SipEndpoint.this.getOfferSdp();
   	   			sipResponse = sipHelper.sendResponse(Response.OK, offerSdp, serverTransaction);
   			}
   			
			// Only a 200 that was actually sent moves the call to INVITING, where an ACK or a
			// CANCEL is awaited.
			if (sipResponse != null)  {
	   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
		        queueSentSipPacket(sipResponse);
				
		        nextStateId = INVITING_STATE;
				doneProcessing = true;
			}
			else {
				// Send failure response
		   		sipResponse = sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);  
		   		if (sipResponse != null) {
		   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
	   		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
	   		        queueSentSipPacket(sipResponse);
		   		}
    			
    			nextStateId = COMPLETED_STATE;
    			doneProcessing = true;
			}									
    	}
    	
    	/**
    	 * Closing before any INVITE only releases the RTP channel and completes; no SIP message is
    	 * sent.
    	 */
    	public void close() {
     		super.close();
     		
     		nextStateId = COMPLETED_STATE;
			doneProcessing = true;
    	}
    	
    }
    
    /**
     * Waits for the ACK to the 200 or for a CANCEL; other requests are ignored and the state
     * stays.
     */
    private class InvitingState extends State {
    	public InvitingState() {
    		super(State.INVITING_STATE);
    	}
    	
    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering INVITING state");
    	}
    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving INVITING state");
    	}
    	
    	public void processRequest(RequestEvent event) {
    		Request sipRequest = event.getRequest();
    		if (traceSignalling) SipEndpoint.logger.info("\n" + sipRequest.toString());
    		if (logger.isDebugEnabled()) callTrace("-> TRVR\n" + sipRequest.toString());
    		ServerTransaction serverTransaction = sipHelper.getServerTransaction(event);
    		if (sipRequest.getMethod().compareTo(Request.CANCEL) == 0) {
   		        // The channel is drained first, forwarding or discarding by filterRtp, so media
   		        // received before the CANCEL comes ahead of it in the queue.
   		        queueRtpPackets();
 		        
    		    queueReceivedSipPacket(sipRequest);
    		    
    		    // Send response
    			Response sipResponse = sipHelper.sendResponse(Response.OK, serverTransaction);
    			if (sipResponse != null) {
    	   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
    	   		    if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
    	   		    queueSentSipPacket(sipResponse);
    			}
    		    
    		    // Both responses are sent on the transaction obtained for the CANCEL event: first
    		    // 200, then 487 Request Terminated.
    		    sipResponse = sipHelper.sendResponse(Response.REQUEST_TERMINATED, serverTransaction); 
    			if (sipResponse != null) {
    	   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
    	   		    if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
    	   		    queueSentSipPacket(sipResponse);
    			}				        
    			
    			// TERMINATING waits for one more request before completing.
    			nextStateId = TERMINATING_STATE;
    			doneProcessing = true;
   		        return;
    		}  
    		else if (sipRequest.getMethod().compareTo(Request.ACK) == 0) {
    		    // Save this packet
    		    SipEndpoint.this.queueReceivedSipPacket(sipRequest);	
    		    
    		    // Analyze SDP data, if present
    		    if (answerSdp == null) {
    				// answerSdp is still null only when the INVITE had no body and this side made
    				// the offer, so the ACK body is then the answer. A body that fails to parse is
    				// logged, and the call still goes to ACTIVE.
    				byte[] sipRequestContent = sipRequest.getRawContent();
       			    if (sipRequestContent != null) {
    	  			    try {
    					    answerSdp = SdpFactory.getInstance().createSessionDescription(new String(sipRequestContent));
    				    } catch (SdpParseException e) {
    					    callError("Cannot parse SDP message", e);
    				    }
       			    }
    			}
    		    
    		    nextStateId = ACTIVE_STATE;
    			doneProcessing = true;
   		        return;
    		}
        
        	super.processRequest(event);
    	}

    	public void close() {
    		// RTP is read before super.close closes the channel; the other way round the last
    		// datagrams could not be read. The request returned by endDialog is queued as a sent
    		// message.
    		queueRtpPackets();
    		
    		Request sipRequest = sipHelper.endDialog(sipDialog);  
   			if (sipRequest != null) {
   			   	if (traceSignalling) logger.info("\n" + sipRequest.toString());
   		       if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipRequest.toString());
   		        queueSentSipPacket(sipRequest);
    		}
    		
     		super.close();
     		
     		nextStateId = COMPLETED_STATE;
			doneProcessing = true;
    	}
    	
    }
    
    /**
     * Established call: a BYE completes it and a re-INVITE starts a new offer and answer exchange.
     */
    private class ActiveState extends State {
    	public ActiveState() {
    		super(State.ACTIVE_STATE);
    	}
    	
    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering ACTIVE state");
    		
    		// Clearing both SDP fields lets a re-INVITE build a fresh exchange and lets
    		// ReInvitingState tell from answerSdp whether the ACK carries the answer.
    		offerSdp = null;
    	    answerSdp = null;
    	}

    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving ACTIVE state");
    	}
    	
    	public void processRequest(RequestEvent event) {
    		Request sipRequest = event.getRequest();
    		if (traceSignalling) SipEndpoint.logger.info("\n" + sipRequest.toString());
    		if (logger.isDebugEnabled()) callTrace("-> TRVR\n" + sipRequest.toString());
    		ServerTransaction serverTransaction = sipHelper.getServerTransaction(event);
    		if (sipRequest.getMethod().compareTo(Request.BYE) == 0) {
    		    // After the 200 the call completes without closing the RTP channel; it stays bound
    		    // until a later close runs State.close from COMPLETED.
    		    queueRtpPackets();
    	
        		queueReceivedSipPacket(sipRequest);
      		    
        		// Send response
        		Response sipResponse = sipHelper.sendResponse(Response.OK, serverTransaction);  
        		if (sipResponse != null) {
        			if (traceSignalling) logger.info("\n" + sipResponse.toString());
        			if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
        		    queueSentSipPacket(sipResponse);
        		}
 			  
        		nextStateId = COMPLETED_STATE;
    			doneProcessing = true;
   		        return;
    		}  
    		else if (sipRequest.getMethod().compareTo(Request.INVITE) == 0) {
    		    // Handled like the first INVITE, except that the existing dialog is reused and
    		    // success leads to re-INVITING; any failure ends the whole call in COMPLETED.
    		    queueRtpPackets();
    	
        		queueReceivedSipPacket(sipRequest);
        		
        		// Send provisional response
       			Response sipResponse = sipHelper.sendResponse(Response.TRYING, serverTransaction);  

       			if (sipResponse == null) {
       				sipResponse = sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);
        			if (sipResponse != null) {
        	   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
        				if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
        		        queueSentSipPacket(sipResponse);
       				}
       			
        			nextStateId = COMPLETED_STATE;
        			doneProcessing = true;
        			return;
        		}
       			   			
       			if (traceSignalling) logger.info("\n" + sipResponse.toString());
   		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
   		        queueSentSipPacket(sipResponse);
   		        
   		        // Analyze SDP data, if present
   				byte[] sipRequestContent = sipRequest.getRawContent();
       			if (sipRequestContent != null) {
      	  			try {
  					offerSdp = SdpFactory.getInstance().createSessionDescription(new String(sipRequestContent));
  					
  				} catch (SdpParseException e) {
  					callError("Cannot parse SDP message", e);
  					
  					// Send failure response
  			   		sipResponse = SipEndpoint.this.sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);  
  			   	    if (sipResponse != null) {
  			   	    	if (traceSignalling) logger.info("\n" + sipResponse.toString());
  	    		        if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
  	    		        queueSentSipPacket(sipResponse);
  			   	    }
  	    			
  	    			nextStateId = COMPLETED_STATE;
  	    			doneProcessing = true;
  	    			return;
  				}	  
   				
   	   			answerSdp = SipEndpoint.this.getAnswerSdp(offerSdp);
   	   			sipResponse = sipHelper.sendResponse(Response.OK, answerSdp, serverTransaction);
       		} 
       		else {
       	   		offerSdp = SipEndpoint.this.getOfferSdp();
       	   		sipResponse = sipHelper.sendResponse(Response.OK, offerSdp, serverTransaction);
           	}	

   			
   			if (sipResponse != null) {
   	   			if (traceSignalling) logger.info("\n" + sipResponse.toString());
   	   			if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
   	   			queueSentSipPacket(sipResponse);
   	   			
   	   			nextStateId = REINVITING_STATE;
   				doneProcessing = true;
   				return;
   		    }
   	   		else {
   	   			// Send failure response
		   		sipResponse = sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, serverTransaction);  
		   	    if (sipResponse != null) {
					if (traceSignalling) logger.info("\n" + sipResponse.toString());
   		            if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
   		            queueSentSipPacket(sipResponse);
		   	    }
   	    			
   	    		nextStateId = COMPLETED_STATE;
   	    		doneProcessing = true;
        	  	return;
           	 }							
   		}    			   	
        	
        	super.processRequest(event);
    	}

    	public void close() {
    		// Same shutdown as in INVITING: flush RTP, end the dialog and queue the request, then
    		// release the channel.
    		queueRtpPackets();
    		
    		Request sipRequest = sipHelper.endDialog(sipDialog);  
   			if (sipRequest != null) {
				if (traceSignalling) logger.info("\n" + sipRequest.toString());
	            if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipRequest.toString());
	            queueSentSipPacket(sipRequest);
    		}
    		
     		super.close();
     		
     		nextStateId = COMPLETED_STATE;
			doneProcessing = true;
    	}
    	
    }
    
/**
 * Mirrors InvitingState for a re-INVITE: an ACK returns the call to ACTIVE, and a CANCEL is
 * answered with 200 and 487 and leads to TERMINATING.
 */
private class ReInvitingState extends State {
    	
    	public ReInvitingState() {
    		super(State.REINVITING_STATE);
    	}
    	
    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering re-INVITING state");
    	}
    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving re-INVITING state");
    	}
    	
    	public void processRequest(RequestEvent event) {
    		Request sipRequest = event.getRequest();
    		if (traceSignalling) SipEndpoint.logger.info("\n" + sipRequest.toString());
    		if (logger.isDebugEnabled()) callTrace("-> TRVR\n" + sipRequest.toString());
    		ServerTransaction serverTransaction = sipHelper.getServerTransaction(event);
    		if (sipRequest.getMethod().compareTo(Request.CANCEL) == 0) {
 		        queueRtpPackets();
		        
 		        queueReceivedSipPacket(sipRequest);
   		        
   		        // Send response
   			    Response sipResponse = sipHelper.sendResponse(Response.OK, serverTransaction);
   			    if (sipResponse != null) {
   	   			    if (traceSignalling) logger.info("\n" + sipResponse.toString());
   	   			    if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
   	   			    queueSentSipPacket(sipResponse);
   			    }
   		        
   			    sipResponse = sipHelper.sendResponse(Response.REQUEST_TERMINATED, serverTransaction); 
   			    if (sipResponse != null) {
   	   			    if (traceSignalling) logger.info("\n" + sipResponse.toString());
   	   			    if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipResponse.toString());
   	   			    queueSentSipPacket(sipResponse);
   			    }				        
   			
   			    nextStateId = TERMINATING_STATE;
   			    doneProcessing = true;
   		        return;
    		}  
    		else if (sipRequest.getMethod().compareTo(Request.ACK) == 0) {
 		       // Save this packet
    		   SipEndpoint.this.queueReceivedSipPacket(sipRequest);	
    		    
    		   // Analyze SDP data, if present
    		   if (answerSdp == null) {
    				// Parsed only when the re-INVITE had no body, so the ACK carries the answer.
    				byte[] sipRequestContent = sipRequest.getRawContent();
       			    if (sipRequestContent != null) {
      		  			try {
							answerSdp = SdpFactory.getInstance().createSessionDescription(new String(sipRequestContent));
						} catch (SdpParseException e) {
							callError("Cannot parse SDP message", e);
						}
					}
			     }
   		       
   		         nextStateId = ACTIVE_STATE;
   			     doneProcessing = true;
   		         return;
    		}
            
        	super.processRequest(event);
    	}
    	
    	public void close() {
    		// RTP is read before the channel is closed, and the dialog is ended through SipHelper
    		// as in the other dialog states.
    		queueRtpPackets();
    		
    		Request sipRequest = sipHelper.endDialog(sipDialog); 
   			if (sipRequest != null) {
	   			if (traceSignalling) logger.info("\n" + sipRequest.toString());
	            if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("<- TRVR\n" + sipRequest.toString());
	            queueSentSipPacket(sipRequest);
	        }
    		
     		super.close();
     		
     		nextStateId = COMPLETED_STATE;
			doneProcessing = true;
    	}
    	
    }
    
    /**
     * Any request received here is queued and ends the call, whatever its method, and no response
     * is sent.
     */
    private class TerminatingState extends State {
    	public TerminatingState() {
    		super(State.TERMINATING_STATE);
    	}

    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering TERMINATING state");
    	}
    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving TERMINATING state");
    	}
    	
    	public void processRequest(RequestEvent event) {
    		Request sipRequest = event.getRequest();
    		if (traceSignalling) SipEndpoint.logger.info("\n" + sipRequest.toString());
    		if (logger.isDebugEnabled()) callTrace("-> TRVR\n" + sipRequest.toString());
    		queueReceivedSipPacket(sipRequest);
    		
			nextStateId = COMPLETED_STATE;
			doneProcessing = true;
			return;
    	}   
    	
    	public void close() {
     		// Only releases the RTP channel; no request ending the dialog is sent from this state.
     		super.close();
     		
     		nextStateId = COMPLETED_STATE;
			doneProcessing = true;
    	}
    	
    }
    
 /**
  * Final state: requests are only logged, and close is the base one, which releases the RTP
  * channel if it is still bound. It never sets doneProcessing, so no transition leaves it.
  */
 private class CompletedState extends State {
    	
    	public CompletedState() {
    		super(State.COMPLETED_STATE);
    	}
    	
    	public void onEntry() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint entering COMPLETED state");
    		
    		// Drops the dialog and SDP references once the call is over.
    		sipDialog = null;
    		offerSdp = null;
    	    answerSdp = null;
    	}
    	
    	public void onExit() {
    		if (logger.isDebugEnabled()) SipEndpoint.this.callTrace("SIP Endpoint leaving COMPLETED state");
    	}
    	
    }
    
    /**
     * Holds the current state and applies transitions. Each public method delegates to the state
     * and, if the state set doneProcessing, swaps in a new state object for nextStateId. A
     * transition therefore happens only after the delegated call returns, never in the middle of
     * it. It starts in IDLE.
     */
    private class FSM {
    	
    	private State currentState;
    	
    	public FSM() {
    		this.currentState = new IdleState();
    		this.currentState.onEntry();
    	}
    	
    	public void open() throws TelephonyProviderException {
    		currentState.open();
    		
    		if (currentState.isDoneProcessing()) this.setState(currentState.getNextStateId());
    	}
    
    	public void close() {    		
    		currentState.close();
    		
    		if (currentState.isDoneProcessing()) this.setState(currentState.getNextStateId());
    	}
    
    	public void processRequest(RequestEvent event) {
    		
    		currentState.processRequest(event);
    		
    		if (currentState.isDoneProcessing()) this.setState(currentState.getNextStateId());
    	}
    
    	public void processResponse(ResponseEvent event) {
    		
    		currentState.processResponse(event);
    		
    		if (currentState.isDoneProcessing()) this.setState(currentState.getNextStateId());
    	}
    	
    	public boolean isProcessingComplete() {
    		// COMPLETED is the only terminal state; TERMINATING still counts as in progress.
    		return(this.currentState.getStateId() == State.COMPLETED_STATE);
    	}
      	
    	/**
    	 * onExit of the old state runs before the new object is built, and onEntry after. An
    	 * unknown id keeps the current object but still runs its onExit and onEntry, and its
    	 * doneProcessing stays true, so the next delegated call transitions again.
    	 */
    	private void setState(int stateId) {
    		currentState.onExit();
    		
    		switch (stateId) {
    		case State.IDLE_STATE:
    			currentState = new IdleState();
    			break;
    			
    		case State.INVITING_STATE:
    			currentState = new InvitingState();
    			break;
    			
    		case State.ACTIVE_STATE:
    			currentState = new ActiveState();
    			break;
    			
    		case State.REINVITING_STATE:
    			currentState = new ReInvitingState();
    			break;
    			
    		case State.TERMINATING_STATE:
    			currentState = new TerminatingState();
    			break;
    			
    		case State.COMPLETED_STATE:
    			currentState = new CompletedState();
    			break;
    			
    		default:
    			break;
    		}
    		
    		currentState.onEntry();
    	}
    
    }
    
    /**
     * Named after the package rather than the class and shared by every endpoint.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");

    /**
     * Supplies server transactions, sends responses, ends dialogs and gives the listening point
     * used as this side's SIP address.
     */
    private SipHelper sipHelper;
    
    private String callId;
    private InetSocketAddress rtpAddress;
    /**
     * True means received RTP is drained and dropped; false means each datagram becomes an RTP
     * record.
     */
    private boolean filterRtp;
    /**
     * Bound only between State.open and State.close, and null otherwise; State.open refuses to run
     * while it is set.
     */
    private DatagramChannel rtpChannel;
    /**
     * Finished records in arrival order, each a ByteBuffer. The queue methods append to it and
     * getPacket removes from the head.
     */
    private List packetQueue;
    /**
     * When true, every SIP message handled is also logged at info level, besides the debug trace.
     */
    private boolean traceSignalling;
    /**
     * Null before open and after close; the listener methods test it before delegating.
     */
    private FSM fsm;
    
    /**
     * Dialog of the first INVITE, reused for a re-INVITE and when ending the call.
     */
    private Dialog sipDialog;
    /**
     * Offer and answer of the current exchange, whichever side made them; a null answerSdp in
     * INVITING or re-INVITING means the ACK carries the answer.
     */
    private SessionDescription offerSdp;
    private SessionDescription answerSdp;
    
    /**
     * Builds this side's offer for an INVITE without a body: one recvonly audio stream on the RTP
     * port with PCMA, PCMU and payload type 101 mapped to telephone-event, and a ptime of 20.
     * Returns null if the SDP library throws.
     */
    private SessionDescription getOfferSdp() { 
    	SessionDescription sdpOffer = null;
    	
		try {
			sdpOffer = SdpFactory.getInstance().createSessionDescription();				
			// The RTP port serves as both session id and version in the origin, and the host
			// string of rtpAddress goes into both origin and connection.
			Origin origin = SdpFactory.getInstance().createOrigin("TRVR", this.rtpAddress.getPort(), this.rtpAddress.getPort(), "IN", "IP4", this.rtpAddress.getHostString());
			sdpOffer.setOrigin(origin);
			Connection connection = SdpFactory.getInstance().createConnection("IN", "IP4", this.rtpAddress.getHostString());
			sdpOffer.setConnection(connection);
			// The format list and the rtpmap attributes name the same three payload types, so they
			// have to change together.
			int[] rtpTypes = {RtpMediaFormats.PCMA, RtpMediaFormats.PCMU, 101};
			final MediaDescription md = SdpFactory.getInstance().createMediaDescription("audio", this.rtpAddress.getPort(), 1, "RTP/AVP", rtpTypes);
			
			
			Vector aVector = new Vector();
		    Attribute attribute = SdpFactory.getInstance().createAttribute("rtpmap", "8 PCMA/8000");
		    aVector.add(attribute);
		    attribute = SdpFactory.getInstance().createAttribute("rtpmap", "0 PCMU/8000");
		    aVector.add(attribute);
		    attribute = SdpFactory.getInstance().createAttribute("rtpmap", "101 telephone-event/8000");
		    aVector.add(attribute);
		    attribute = SdpFactory.getInstance().createAttribute("fmtp", "101 0-16");
		    aVector.add(attribute);
		    attribute = SdpFactory.getInstance().createAttribute("ptime", "20");
		    aVector.add(attribute);
		    attribute = SdpFactory.getInstance().createAttribute("recvonly", null);
		    aVector.add(attribute);
			md.setAttributes(aVector);
			
			Vector mdVector = new Vector();
			mdVector.add(md);
			sdpOffer.setMediaDescriptions(mdVector);
			
		} catch (SdpException e) {
			this.callError("Cannot create SDP offer", e);
			sdpOffer = null;
		}

    	return(sdpOffer);
    }

    /**
     * Uses the same origin and connection as the offer this side builds, copies the offer's time
     * descriptions, and adds one media description per offered stream, in the offered order.
     * Returns null if any step throws SdpException, including those from
     * getAnswerMediaDescription.
     */
    private SessionDescription getAnswerSdp(SessionDescription sdpOffer) {
    	SessionDescription sdpAnswer = null;
    	
		try {
			sdpAnswer = SdpFactory.getInstance().createSessionDescription();				
			Origin origin = SdpFactory.getInstance().createOrigin("TRVR", this.rtpAddress.getPort(), this.rtpAddress.getPort(), "IN", "IP4", this.rtpAddress.getHostString());
			sdpAnswer.setOrigin(origin);
			Connection connection = SdpFactory.getInstance().createConnection("IN", "IP4", this.rtpAddress.getHostString());
			sdpAnswer.setConnection(connection);
			sdpAnswer.setTimeDescriptions(sdpOffer.getTimeDescriptions(false));
			
			Vector mdAnswerVector = new Vector();
			Vector mdOfferVector = sdpOffer.getMediaDescriptions(true);
			for (int idx = 0; idx < mdOfferVector.size(); idx++) {
				MediaDescription mdOffer = (MediaDescription) mdOfferVector.get(idx);
				mdAnswerVector.add(getAnswerMediaDescription(mdOffer));
			}		
			sdpAnswer.setMediaDescriptions(mdAnswerVector);
			
		} catch (SdpException e) {
			this.callError("Cannot create SDP answer", e);
			sdpAnswer = null;
		}

    	return(sdpAnswer);
    }
    
    private MediaDescription getAnswerMediaDescription(MediaDescription mdOffer) throws SdpException {
  		// The offered format list is copied unchanged into the answer, for rejected and accepted
  		// streams alike, so an accepted audio stream lists every codec the peer listed.
  		Vector mfVector = mdOffer.getMedia().getMediaFormats(true);
  		String[] mediaFormats = new String[mfVector.size()]; 
  		mfVector.toArray(mediaFormats);
    		
  		// We reject any stream we do not understand 
  		if ("audio".compareTo(mdOffer.getMedia().getMediaType()) != 0) {
  			// Reject the media description
  	 		MediaDescription mdAnswer = SdpFactory.getInstance().createMediaDescription(mdOffer.getMedia().getMediaType(), 0, 0, mdOffer.getMedia().getProtocol(), mediaFormats);
  			// Port 0 with the offered type, protocol and formats rejects a stream such as video
  			// while keeping one answer line per offered line.
  			return(mdAnswer);
  		}

  		// We look for the "sendrecv" attribute, which is what we try to change to "recvonly" (so we only receive data from the other endpoint)
  		Vector attrVector = mdOffer.getAttributes(true);
  		// Examples: rtpmap and sendrecv become rtpmap and recvonly; sendonly becomes recvonly;
  		// recvonly becomes inactive; inactive stays inactive; an offer without any direction
  		// attribute gets recvonly.
  		boolean isInactive = false;
  		boolean isRecvOnly = false;
  		for (Iterator itr = attrVector.iterator(); itr.hasNext(); ) {
  			Attribute attribute = (Attribute) itr.next();
  			if ("sendrecv".compareTo(attribute.getName()) == 0 || "sendonly".compareTo(attribute.getName()) == 0) {
  				// The offer's attributes are reused. sendrecv and sendonly are removed and recvonly
  				// is added unless the stream is inactive, which stays as is. A recvonly offer is
  				// answered with inactive, as this side never sends.
  				itr.remove();
  			}
  			if ("recvonly".compareTo(attribute.getName()) == 0) {
  				itr.remove();
  				isRecvOnly = true;
  			}
  			if ("inactive".compareTo(attribute.getName()) == 0) {
  				isInactive = true;
  			}
  		}
  		if (isRecvOnly && !isInactive) {
  			Attribute attribute = SdpFactory.getInstance().createAttribute("inactive", null);
  			attrVector.add(attribute);
  		}
  		else if (!isInactive) {
  	  		Attribute attribute = SdpFactory.getInstance().createAttribute("recvonly", null);
  			attrVector.add(attribute);
  		}  		

   		// The answer always uses RTP/AVP with one port on this side's RTP port, whatever protocol
   		// and port the offer named.
   		final MediaDescription mdAnswer = SdpFactory.getInstance().createMediaDescription("audio", this.rtpAddress.getPort(), 1, "RTP/AVP", mediaFormats);
  		mdAnswer.setAttributes(attrVector);
  		
  		return(mdAnswer);
   	}


}
