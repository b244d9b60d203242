/*
 * Runs one end of a datagram link that carries HDAP packets, usually inside HSTRP framing that
 * adds sequence numbers, ACKs, heartbeats and connect and close handshakes. Every public method
 * takes requestLock and forwards the call to the inner FSM. The FSM hands the call to the current
 * State object and, when that state sets doneProcessing, swaps in a new state for nextStateId. The
 * link starts idle, becomes open once open() binds a non-blocking DatagramChannel, becomes
 * connected once receive() sees a CONNECT, and falls back to open on a CLOSE or missed heartbeats.
 * All states share the outer channel, addresses, sequence counters and listener.
 */
package com.dorlatro.protocol.hdap;

import com.dorlatro.protocol.hdap.hstrp.HstrpConstants;
import com.dorlatro.protocol.hdap.hstrp.HstrpHeartbeatTimer;
import com.dorlatro.protocol.hdap.hstrp.HstrpHeartbeatTimerListener;
import com.dorlatro.protocol.hdap.hstrp.HstrpOption;
import com.dorlatro.protocol.hdap.hstrp.HstrpOptionCommand;
import com.dorlatro.protocol.hdap.hstrp.HstrpPacket;
import com.dorlatro.protocol.hdap.hstrp.HstrpPacketType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

public class HdapListeningPoint implements
	HstrpHeartbeatTimerListener
{
	/**
	 * Guards every public call, so socket I/O, state changes and heartbeat ticks never interleave;
	 * send() holds it for its whole retry wait.
	 */
	private Object requestLock = new Object();	
	private HdapListeningPointListener listener = null;
	
	private FSM fsm;
	
	private DatagramChannel dc = null;
	
	private InetSocketAddress localAddress;
	private InetSocketAddress remoteAddress;

	/**
	 * Sequence number of the next outgoing data packet; it is reset to 1 on each entry to OPEN and
	 * advances only when its ACK arrives.
	 */
	private int sendSeqNo;
	/**
	 * Sequence number of the last in-order packet accepted from the peer; a new packet is taken
	 * only if it carries this value plus one.
	 */
	private int recvSeqNo;
	
	/**
	 * Base state in which every event is a no-op and receive and send throw, so each subclass
	 * overrides only the events valid for it. A state asks for a transition by setting
	 * doneProcessing and nextStateId, and FSM reads both after the call returns or throws.
	 */
	private class State
	{
		public static final int IDLE_STATE = 1;
		public static final int OPEN_STATE = 2;
		public static final int CONNECTED_STATE = 3;
		
		protected int stateId;
		protected int nextStateId;
		protected boolean doneProcessing;
		
		public State(int stateId)
		{
			this.stateId = stateId;
			this.nextStateId = 0;
			this.doneProcessing = false;
		}
		
		public int getStateId()
		{
			return(stateId);
		}
		
		public int getNextStateId()
		{
			return(nextStateId);
		}
		
		public boolean isDoneProcessing()
		{
			return(doneProcessing);
		}
		
		public void onEntry()
		{
		}
		
		public void onExit()
		{
		}
		
		public void open()
			throws HdapException
		{
		}
		
		public void close()
		{
		}
		
		public HdapPacketDTO receive()
			throws HdapException
		{
			throw(new HdapException("Not ready to receive yet"));
		}
		
		public void send(HdapPacketDTO dto)
			throws HdapException
		{
			throw(new HdapException("Not ready to send yet"));
		}
		
		public void hstrpHeartbeatTick()
		{
		}
	}
	
	private class IdleState
		extends State
	{
		public IdleState()
		{
			super(IDLE_STATE);
		}
		
		public void onEntry()
		{
		}
		
		public void onExit()
		{
		}
		
		/**
		 * Binds the channel and, on success, requests OPEN. On failure it closes the half-made
		 * channel and throws, leaving doneProcessing false so the FSM stays idle.
		 */
		public void open()
			throws HdapException
		{
			// Create a socket
			try
			{
				dc = DatagramChannel.open();

				// Non-blocking, so receive() returns null at once when no datagram is waiting
				// instead of stalling while the lock is held.
				dc.configureBlocking(false);
				// Must be set before bind() to have any effect.
				dc.socket().setReuseAddress(true);
				dc.bind(localAddress);
			}
			catch (IOException e)
			{
				if (null != dc)
				{
					try { dc.close(); } catch (IOException e1) {}
				}
				throw(new HdapException("Cannot create listening point on: " + localAddress, e));
			}
			doneProcessing = true;
			nextStateId = OPEN_STATE;
			
			// Call the listener
			if (null != listener)
			{
				// Listener errors are swallowed so a callback cannot undo the state change already
				// requested.
				try
				{
					listener.handleHdapOpen(localAddress);
				}
				catch (Throwable e) {}
			}
		}
	}
	
	private class OpenState
		extends State
	{
		public OpenState()
		{
			super(OPEN_STATE);
		}
		
		/**
		 * Runs on every entry to OPEN, whether after open() or after a disconnect, so each new
		 * peer starts from send number 1 and its CONNECT sets the receive count.
		 */
		public void onEntry()
		{
			remoteAddress = null;
			sendSeqNo = 1;
			recvSeqNo = 0;
		}
		
		public void onExit()
		{
		}
		
		/**
		 * Closes the channel and requests IDLE; a later open() binds a fresh channel.
		 */
		public void close()
		{
			// Close the data channel
			try { dc.close(); } catch (IOException e) {}
			dc = null;
			doneProcessing = true;
			nextStateId = IDLE_STATE;
			
			// Call the listener
			if (null != listener)
			{
				try
				{
					listener.handleHdapClose(localAddress);
				}
				catch (Throwable e) {}
			}
		}
		
		/**
		 * Waits for a CONNECT without blocking. It drains waiting datagrams, dropping any that
		 * lack the HSTRP header bytes or are not CONNECT. It returns null in every case, when
		 * nothing remains or after connecting, so the caller keeps polling.
		 */
		public HdapPacketDTO receive()
			throws HdapException
		{
			// Set up a buffer for reading
			ByteBuffer rcvBuffer = ByteBuffer.allocate(1024);
			
			for (;;)
			{
				// Attempt to read
		        rcvBuffer.clear();
				
		        // The sender of the accepted CONNECT stays in remoteAddress and becomes the only
		        // peer ConnectedState listens to.
		        remoteAddress = null;
		        try
		        {
		        	remoteAddress = (InetSocketAddress)dc.receive(rcvBuffer);
		        	if (null == remoteAddress)
		        	{
		        		// Nothing received!
		        		return(null);
		        	}
		        }
		        catch (IOException e)
		        {
		        	// Hdap failure
		        	throw(new HdapException("Cannot read from: " + localAddress, e));
		        }

		        // Pass the data on for packetization
				byte[] pktBuffer = new byte[rcvBuffer.position()];
				// position() is the datagram length; rewind() moves back to 0 so get() copies from
				// the start.
				rcvBuffer.rewind();
				rcvBuffer.get(pktBuffer, 0, pktBuffer.length);
				
				// See if this is an HSTRP packet
		        if (pktBuffer.length < 2 || pktBuffer[0] != HstrpPacket.HEADER_0 || pktBuffer[1] != HstrpPacket.HEADER_1)
		        {
		    		// Invalid packet
		    		continue;
		        }
		        HstrpPacket hstrpPacket = new HstrpPacket(pktBuffer);
		        
		        // Check the packet type
		        HstrpPacketType packetType = hstrpPacket.getPacketType();
		        if (!packetType.isCONNECT())
		        {
		        	// Not a connect packet
		        	continue;
		        }

		        // Update the sequence numbers
		        recvSeqNo = hstrpPacket.getSequenceNo();

		        // Send the connect ACK
				packetType.setACK();
				// The CONNECT's number has become recvSeqNo, so if it carries 7 the first data
				// packet must carry 8. The reply echoes the CONNECT with the ACK flag added.
				hstrpPacket.setPacketType(packetType);
				ByteBuffer sndBuffer = ByteBuffer.wrap(hstrpPacket.asBytes());
				try
				{
					int sendCnt = dc.send(sndBuffer, remoteAddress);
					// In non-blocking mode send() moves the whole datagram or nothing, so a short
					// count means it was not sent.
					if (sendCnt < sndBuffer.capacity())
					{
						throw(new HdapException("Cannot send ACK to: " + remoteAddress));
					}
				}
				catch (IOException e)
				{
					// HDAP failure
					throw(new HdapException("Cannot send ACK to: " + remoteAddress, e));
				}

				// Now connected!
				doneProcessing = true;
				nextStateId = CONNECTED_STATE;
				
		        // Call the listener
		        if (null != listener)
		        {
					try
					{
						listener.handleHdapConnect(localAddress, remoteAddress);
					}
					catch (Throwable e) {}
		        }
		        
				// Return no data
				return(null);
			}
		}
	}
	
	private class ConnectedState
		extends State
	{
		/**
		 * Counts heartbeat ticks since the last framed packet from the peer; any framed packet
		 * resets it to 0.
		 */
		private int deadCnt = 0;
		
		public ConnectedState()
		{
			super(CONNECTED_STATE);
		}
		
		/**
		 * Heartbeats run only while connected: entry registers with the shared timer, and exit
		 * unregisters on any transition out.
		 */
		public void onEntry()
		{
			HstrpHeartbeatTimer.getInstance().addListener(HdapListeningPoint.this);
		}
		
		public void onExit()
		{
			HstrpHeartbeatTimer.getInstance().removeListener(HdapListeningPoint.this);
		}
		
		/**
		 * Reports the disconnect before the close. Both calls share one try, so if
		 * handleHdapDisconnect throws, handleHdapClose is skipped.
		 */
		public void close()
		{
			// Close the data channel
			try { dc.close(); } catch (IOException e) {}
			dc = null;
			doneProcessing = true;
			nextStateId = IDLE_STATE;
			
			// Call the listener
			if (null != listener)
			{
				try
				{
					listener.handleHdapDisconnect(localAddress, remoteAddress);
					listener.handleHdapClose(localAddress);
				}
				catch (Throwable e) {}
			}
		}
		
		/**
		 * Returns the next data packet from the peer. It returns null when nothing is waiting or
		 * when a CLOSE ends the link. Datagrams from other senders, heartbeats, out-of-order
		 * packets and empty-payload packets are dealt with here, and reading goes on.
		 */
		public HdapPacketDTO receive()
			throws HdapException
		{
			// Set up a buffer for reading
			ByteBuffer rcvBuffer = ByteBuffer.allocate(1024);
			
			for (;;)
			{
				// Attempt to read
		        rcvBuffer.clear();
				
				try
		        {
		        	InetSocketAddress isa = (InetSocketAddress)dc.receive(rcvBuffer);
					if (null == isa)
		        	{
		        		// Nothing received!
		        		return(null);
		        	}
					
					// Check it's from our remote address
					if (!isa.equals(remoteAddress))
					{
						continue;
					}
		        }
		        catch (IOException e)
		        {
		        	// Hdap failure
		        	throw(new HdapException("Cannot read from: " + localAddress, e));
		        }

		        // Pass the data on for packetization
				byte[] pktBuffer = new byte[rcvBuffer.position()];
				rcvBuffer.rewind();
				rcvBuffer.get(pktBuffer, 0, pktBuffer.length);
				HdapPacketDTO dto = new HdapPacketDTO();
				dto.localAddress = localAddress;
				dto.remoteAddress = remoteAddress;
				
				// See if this is an HSTRP packet
				byte[] hstrpPayload;
		        // Datagrams from the peer without the HSTRP header go up as raw bytes, with
		        // hdapPacket unset and no ACK sent.
		        if (pktBuffer.length < 2 || pktBuffer[0] != HstrpPacket.HEADER_0 || pktBuffer[1] != HstrpPacket.HEADER_1)
		        {
		        	// Not hstrp data
		        	dto.packetBytes = pktBuffer;
		        	return(dto);
		        }
		        HstrpPacket hstrpPacket = new HstrpPacket(pktBuffer);
		        // Any framed packet, heartbeats included, shows the peer is alive and restarts the
		        // dead count.
		        deadCnt = 0;
		        
		        // Check the packet type
		        HstrpPacketType packetType = hstrpPacket.getPacketType();
		        if (packetType.isHEARTBEAT())
		        {
		        	continue;
		        }
		        
		        // In sequence?
		        if (hstrpPacket.getSequenceNo() != recvSeqNo + 1)
		        {
		        	// A repeat of the last accepted packet is ACKed again, as the earlier ACK may not
		        	// have reached the peer; an ACK itself is not answered
		        	if (hstrpPacket.getSequenceNo() == recvSeqNo && !packetType.isACK())
		        	{
						packetType.setACK();
						hstrpPacket.setPacketType(packetType);
						// The re-ACK carries only header and options; if it fails to send, the
						// packet is still dropped.
						hstrpPacket.setPayload(new byte[0]);
						try
						{
							dc.send(ByteBuffer.wrap(hstrpPacket.asBytes()), remoteAddress);
						}
						catch (IOException e)
						{
							// HDAP failure
						}
		        	}
		        	
		        	// Ignore out of sequence packet
		        	continue;
		        }
		        
		        // Yes
		        recvSeqNo = hstrpPacket.getSequenceNo();
		        
		        // Check the command
		        if (packetType.isCLOSE())
		        {
		        	// Send the close ACK
					packetType.setACK();
					hstrpPacket.setPacketType(packetType);
					ByteBuffer sndBuffer = ByteBuffer.wrap(hstrpPacket.asBytes());
					try
					{
						dc.send(sndBuffer, remoteAddress);
					}
					catch (IOException e)
					{
						// HDAP failure
						throw(new HdapException("Cannot send ACK to: " + remoteAddress, e));
					}
					finally
					{
						// Now closed!
						doneProcessing = true;
						// Set in finally so the link drops to OPEN even when the ACK cannot be
						// sent and the exception propagates. FSM's own finally then performs the
						// move.
						nextStateId = OPEN_STATE;
						
						// Call the listener
				        if (null != listener)
				        {
							try
							{
								listener.handleHdapDisconnect(localAddress, remoteAddress);
							}
							catch (Throwable e) {}
				        }
					}
			        
					// Return no data
					return(null);
		        }
				
		        // Get the hstrp payload
		        hstrpPayload = hstrpPacket.getPayload();
		        // A framed packet with no payload carries no data. It is ACKed and reading
		        // continues whether or not the ACK goes out.
		        if (hstrpPayload.length == 0)
		        {
		        	// ACK the received packet
					packetType.setACK();
					hstrpPacket.setPacketType(packetType);
					ByteBuffer sndBuffer = ByteBuffer.wrap(hstrpPacket.asBytes());
					try
					{
						dc.send(sndBuffer, remoteAddress);
					}
					catch (IOException e)
					{
						// HDAP failure
						continue;
					}
		        	
			        // Return no data
			        continue;
		        }
				
				// Get the HDAP packet
		        dto.hdapPacket = new HdapPacket(hstrpPacket.getPayload());
		        // Here packetBytes holds only the HSTRP payload, not the whole datagram as in the
		        // raw case.
		        dto.packetBytes = hstrpPacket.getPayload();
		        
		        // Do any metadata processing
		        List<HstrpOption> hstrpOptions = hstrpPacket.getOptions();
		        // DEVICE_ID and CHANNEL_ID options fill the matching DTO fields; other option
		        // commands are ignored.
		        for (HstrpOption o : hstrpOptions)
		        {
		        	switch (o.getCommand())
		        	{
		        	case DEVICE_ID:
		        		dto.deviceId = o.getPayload();
		        		break;
		        	case CHANNEL_ID:
		        		dto.channelId = o.getPayload();
		        		break;
		        	default:
		        	}
		        }
				
				// ACK the received packet
				packetType.setACK();
				hstrpPacket.setPacketType(packetType);
				// The ACK reuses the received header and options without the payload. A failed ACK
				// still returns the data, and since recvSeqNo has advanced, any repeat of this
				// packet is re-ACKed by the out-of-sequence branch.
				hstrpPacket.setPayload(new byte[0]);
				ByteBuffer sndBuffer = ByteBuffer.wrap(hstrpPacket.asBytes());
				try
				{
					dc.send(sndBuffer, remoteAddress);
				}
				catch (IOException e)
				{
					// HDAP failure
				}
				
				// Return the data for processing
				return(dto);
			}
		}

		/**
		 * Sends one HDAP packet and polls for its ACK. There are up to C_NUMRETRY transmissions,
		 * each followed by 10 checks 50 ms apart, so about 500 ms per try. It returns once an ACK
		 * with the current sendSeqNo arrives, and throws when every try goes unanswered, when the
		 * peer sends CLOSE, or on channel errors.
		 */
		public void send(HdapPacketDTO dto)
			throws HdapException
		{
			// Check for proper contents
			if (null == dto.hdapPacket)
			{
				// A missing packet is a caller error, so it is reported as
				// IllegalArgumentException rather than HdapException.
				throw(new IllegalArgumentException("Specify HDAP paket to send"));					
			}
			
			// Try to send the packet
			HstrpPacketType packetType = new HstrpPacketType();

			List<HstrpOption> optionsList = new ArrayList<HstrpOption>();
			
			// Add the device id?
			if (dto.deviceId > 0)
			{
				HstrpOption hstrpOption = new HstrpOption();
				// Zero or negative ids add no option. DEVICE_ID is marked as having a follower
				// only when CHANNEL_ID will follow; for example, deviceId 5 with channelId 0 gives
				// one option with next false.
				hstrpOption.setNext(dto.channelId > 0);
				hstrpOption.setCommand(HstrpOptionCommand.DEVICE_ID);
				hstrpOption.setLength((short)4);
				hstrpOption.setPayload(dto.deviceId);
				optionsList.add(hstrpOption);
			}
			
			// Add the channel id
			if (dto.channelId > 0)
			{
				HstrpOption hstrpOption = new HstrpOption();
				hstrpOption.setNext(false);
				hstrpOption.setCommand(HstrpOptionCommand.CHANNEL_ID);
				hstrpOption.setLength((short)1);
				hstrpOption.setPayload(dto.channelId);
				optionsList.add(hstrpOption);
			}		
			
			// Build the packet
			HstrpPacket sndHstrpPacket = new HstrpPacket();
			sndHstrpPacket.setPacketType(packetType);
			// The same number goes out on every retry and advances only on ACK, so the peer sees
			// repeats as duplicates.
			sndHstrpPacket.setSequenceNo(sendSeqNo);
			sndHstrpPacket.setOptions(optionsList);
			sndHstrpPacket.setPayload(dto.hdapPacket.asBytes());
			
			ByteBuffer rcvBuffer = ByteBuffer.allocate(1024);
			
			// Try to send it to our peer
			for (int retryCnt = 0; retryCnt < HstrpConstants.C_NUMRETRY; retryCnt++)
			{
				// Send the packet
				ByteBuffer sndBuffer = ByteBuffer.wrap(sndHstrpPacket.asBytes());
				try
				{
					int sendCnt = dc.send(sndBuffer, remoteAddress);
					if (sendCnt < sndBuffer.capacity())
					{
						throw(new HdapException("Cannot send complete HDAP packet to: " + remoteAddress));
					}
				}
				catch (IOException e)
				{
					// HDAP failure
					throw(new HdapException("Cannot send HDAP packet to: " + remoteAddress, e));
				}
				
				// Wait for an ACK from our peer
				for (int waitCnt = 0; waitCnt < 10; waitCnt++)
				{
					// Wait just a bit between attempts
					// TODO: Make this non-blocking?
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
					}
					
					// Attempt to receive
					rcvBuffer.clear();
			        try
			        {
			        	InetSocketAddress isa = (InetSocketAddress)dc.receive(rcvBuffer);
						if (null == isa)
			        	{
			        		// Nothing received!
			        		continue;
			        	}
						
						// Check it's from our remote address
						if (!isa.equals(remoteAddress))
						{
							// Not the right peer
							continue;
						}
			        }
			        catch (IOException e)
			        {
			        	// Hdap failure
			        	throw(new HdapException("Cannot read from: " + localAddress, e));
			        }
	
					// Pass the data on for packetization
					byte[] pktBuffer = new byte[rcvBuffer.position()];
					rcvBuffer.rewind();
					rcvBuffer.get(pktBuffer, 0, pktBuffer.length);
					
					// See if this is an HSTRP packet
			        if (pktBuffer.length < 2 || pktBuffer[0] != HstrpPacket.HEADER_0 || pktBuffer[1] != HstrpPacket.HEADER_1)
			        {
			    		// Invalid packet
			    		continue;
			        }
			        HstrpPacket rcvHstrpPacket = new HstrpPacket(pktBuffer);
			        deadCnt = 0;
			        
			        // Check the packet type
			        packetType = rcvHstrpPacket.getPacketType();
			        if (packetType.isHEARTBEAT())
			        {
			        	continue;
			        }
			        
			        // ACK to our sent packet?
			        if (rcvHstrpPacket.getSequenceNo() != sendSeqNo)
			        {
			        	// Not our packet
			        	continue;
			        }
			        // Only a packet carrying the current sendSeqNo counts. Any other packet from
			        // the peer is dropped here and never reaches receive(). An ACK ends the send
			        // and moves the counter, for example from 1 to 2.
			        if (packetType.isACK())
			        {
			        	// Good send
			        	sendSeqNo++;
			        	return;
			        }
			        
			        // Check the command
			        if (packetType.isCLOSE())
			        {
			        	// Send the close ACK
						packetType.setACK();
						rcvHstrpPacket.setPacketType(packetType);
						sndBuffer = ByteBuffer.wrap(rcvHstrpPacket.asBytes());
						try
						{
							dc.send(sndBuffer, remoteAddress);
						}
						catch (IOException e)
						{
							// HDAP failure
							throw(new HdapException("Cannot send ACK to: " + remoteAddress, e));
						}
						finally
						{
							// Now closed!
							doneProcessing = true;
							// As in receive(), the finally requests OPEN even if the ACK send
							// fails, and the send is then reported as failed.
							nextStateId = OPEN_STATE;
							
							// Call the listener
					        if (null != listener)
					        {
								try
								{
									listener.handleHdapDisconnect(localAddress, remoteAddress);
								}
								catch (Throwable e) {}
					        }
						}
				        
						// Failure
						throw(new HdapException("Connecton closed"));
			        }
				}
			}
			
			// Failure
			throw(new HdapException("No response from: " + remoteAddress));
		}
		
		/**
		 * Runs on each heartbeat tick while connected. After more than C_NUMBEAT ticks with no
		 * framed packet from the peer, it requests OPEN and reports a disconnect; otherwise it
		 * sends a heartbeat and ignores send errors.
		 */
		public void hstrpHeartbeatTick()
		{
			deadCnt++;
			if (deadCnt > HstrpConstants.C_NUMBEAT)
			{
				doneProcessing = true;
				nextStateId = OPEN_STATE;
				
				// Call the listener
		        if (null != listener)
		        {
					try
					{
						listener.handleHdapDisconnect(localAddress, remoteAddress);
					}
					catch (Throwable e) {}
		        }
		        
		        return;
			}
			
			// Send the HSTRP heartbeat
			HstrpPacketType packetType = new HstrpPacketType();
			packetType.setHEARTBEAT();
			
			HstrpPacket hstrpPacket = new HstrpPacket();
			hstrpPacket.setPacketType(packetType);
			// receive() and send() in this class skip heartbeats before any sequence check, so
			// this number never touches the counters.
			hstrpPacket.setSequenceNo(HstrpConstants.NULL_SEQ_NO);
			
			ByteBuffer sndBuffer = ByteBuffer.wrap(hstrpPacket.asBytes());
			try
			{
				dc.send(sndBuffer, remoteAddress);
			}
			catch (IOException e)
			{
				// HDAP failure
			}
		}
	}
	
	/**
	 * Owns the current state and applies its requested transition after every event. Each
	 * transition builds a fresh State, so doneProcessing starts false again.
	 */
	private class FSM
	{
		private State currentState;
		
		/**
		 * Runs onExit on the old state, then onEntry on the new one. An unrecognised id keeps the
		 * old object, which then gets both calls.
		 */
		private void setState(int stateId)
		{
			currentState.onExit();
			switch (stateId)
			{
			case State.IDLE_STATE:
				currentState = new IdleState();
				break;
			case State.OPEN_STATE:
				currentState = new OpenState();
				break;
			case State.CONNECTED_STATE:
				currentState = new ConnectedState();
				break;
			default:
				break;
			}
			currentState.onEntry();
		}
		
		public FSM()
		{
			currentState = new IdleState();
			currentState.onEntry();
		}
		
		public State getCurrentState()
		{
			return(currentState);
		}
		
		/**
		 * The finally applies a transition even when the state throws, so transitions set before
		 * an exception, as on a CLOSE, still happen.
		 */
		public void open()
			throws HdapException
		{
			try
			{
				currentState.open();
			}	
			finally
			{
				if (currentState.isDoneProcessing())
				{
					setState(currentState.getNextStateId());
				}				
			}
		}
		
		public void close()
		{
			currentState.close();
			if (currentState.isDoneProcessing())
			{
				setState(currentState.getNextStateId());
			}				
		}
		
		public HdapPacketDTO receive()
			throws HdapException
		{
			try
			{
				return(currentState.receive());
			}	
			finally
			{
				if (currentState.isDoneProcessing())
				{
					setState(currentState.getNextStateId());
				}				
			}
		}
		
		public void send(HdapPacketDTO dto)
			throws HdapException
		{
			try
			{
				currentState.send(dto);
			}	
			finally
			{
				if (currentState.isDoneProcessing())
				{
					setState(currentState.getNextStateId());
				}				
			}
		}
		
		public void hstrpHeartbeatTick()
		{
			currentState.hstrpHeartbeatTick();
			if (currentState.isDoneProcessing())
			{
				setState(currentState.getNextStateId());
			}				
		}
	}
	
	/**
	 * Starts idle with no channel. Until open() succeeds, receive() and send() throw and close()
	 * does nothing.
	 */
	public HdapListeningPoint(InetSocketAddress localAddress)
	{
		this.localAddress = localAddress;
		this.remoteAddress = null;
		sendSeqNo = 1;
		recvSeqNo = 0;
		fsm = new FSM();
	}
	
	/**
	 * close() on an idle point does nothing, so this only releases a channel still open when the
	 * object is collected.
	 */
	protected void finalize()
	{
		close();
	}
	
	public void setListener(HdapListeningPointListener listener)
	{
		synchronized(requestLock)
		{
			this.listener = listener;
		}
	}
	
	public void open()
		throws HdapException
	{
		synchronized(requestLock)
		{
			fsm.open();
		}
	}
	
	public boolean isOpen()
	{
		boolean state;
		synchronized(requestLock)
		{
			// True in OPEN and CONNECTED alike.
			state = (fsm.getCurrentState().getStateId() != State.IDLE_STATE);
		}
		return(state);
	}
	
	public boolean isConnected()
	{
		boolean state;
		synchronized(requestLock)
		{
			state = (fsm.getCurrentState().getStateId() == State.CONNECTED_STATE);
		}
		return(state);
	}
	
	public void close()
	{
		synchronized(requestLock)
		{
			fsm.close();
		}
	}
	
	/**
	 * Needs no lock, because localAddress is assigned only in the constructor.
	 */
	public InetSocketAddress getLocalAddress()
	{
		return(localAddress);
	}
	
	/**
	 * Null until a CONNECT is accepted, and cleared again whenever the link enters OPEN.
	 */
	public InetSocketAddress getRemoteAddress()
	{
		InetSocketAddress remoteAddress;
		synchronized(requestLock)
		{
			remoteAddress = this.remoteAddress;
		}
		return(remoteAddress);
	}
	
	/**
	 * Meant to be polled: returns null whenever no data packet is ready, including while waiting
	 * for a CONNECT.
	 */
	public HdapPacketDTO receive()
		throws HdapException
	{
		HdapPacketDTO dto = null;
		synchronized(requestLock)
		{
			dto = fsm.receive();
		}
		return(dto);
	}
	
	public void send(HdapPacketDTO dto)
		throws HdapException
	{
		synchronized(requestLock)
		{
			fsm.send(dto);
		}
	}
	
	/**
	 * Tick entry point for the heartbeat timer. ConnectedState registers this object, and other
	 * states ignore the call.
	 */
	public void hstrpHeartbeatTick()
	{
		synchronized(requestLock)
		{
			fsm.hstrpHeartbeatTick();
		}			
	}	
}
