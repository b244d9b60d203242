package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.TelephonyProviderException;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the network connection handler for Telephony Provider.
 * Derived classes should implement methods specific for a type of network.
 */
public abstract class NetworkConnector {
	
	/**
	 * Generic Network Connector. Create a list of PacketChannel's using
	 * an implementation specific method, open them 
	 * @throws TelephonyProviderException
	 */
	public NetworkConnector() throws TelephonyProviderException {
		logger.info("Network Connector starting."); 
		
		sipProcessor = null;
		h323Processor = null;
		rtpSourceProcessorMap =
			new LinkedHashMap(200, 0.75f, true);
		rtpDestinationProcessorMap =
			new LinkedHashMap(200, 0.75f, true);

		// Channels are opened in list order. A null list is refused with an exception, so a
		// constructed connector always has a channel list.
		packetChannelList = createPacketChannels();
		if(packetChannelList != null) {
			Iterator i = packetChannelList.iterator();
			while(i.hasNext()) {
				PacketChannel pc = (PacketChannel)i.next();
				pc.open();
			}
		}
		else {
			throw new TelephonyProviderException("Packet channel failed.");
		}
		logger.info("Network Connector is ready."); 
		
	}
	
	/**
	 * Release network connection handler resources
	 */
	public void shutdown() {
		
		// Every registered address has a filter on every channel, so each one is withdrawn before
		// the channels are closed below.
		if (!rtpSourceProcessorMap.isEmpty()) {
			InetSocketAddress source = null;
			Iterator itr = rtpSourceProcessorMap.keySet().iterator();
			while (itr.hasNext()) {
				source = (InetSocketAddress)itr.next();
				if(packetChannelList != null) {	
					Iterator i = packetChannelList.iterator();
					while(i.hasNext()) {
						PacketChannel pc = (PacketChannel)i.next();
						pc.removeRtpSourceFilter(source);
					}
				}
			}					
			rtpSourceProcessorMap.clear();
		}
		if (!rtpDestinationProcessorMap.isEmpty()) {
			InetSocketAddress destination = null;
			Iterator itr = rtpDestinationProcessorMap.keySet().iterator();
			while (itr.hasNext()) {
				destination = (InetSocketAddress)itr.next();
				if(packetChannelList != null) {
					Iterator i = packetChannelList.iterator();
					while(i.hasNext()) {
						PacketChannel pc = (PacketChannel)i.next();
						pc.removeRtpDestinationFilter(destination);
					}
				}						
			}					
			rtpDestinationProcessorMap.clear();
		}
		sipProcessor = null;
		h323Processor = null;
		if(packetChannelList != null) {
			Iterator i = packetChannelList.iterator();
			while(i.hasNext()) {
				PacketChannel pc = (PacketChannel)i.next();
				pc.close();
			}						
		}
	}
	
	/**
	 * Pass packets gathered by the PacketChannel process to network 
	 * connection handlers
	 */
	public void processPackets() {
		
		if(packetChannelList == null) {
			return;
		}
		
		Packet packet = null;
		ByteBuffer buffer = null;
		Iterator i = packetChannelList.iterator();
		
		while(i.hasNext()) {
			PacketChannel pc = (PacketChannel)i.next();
			// Drains this channel until getPacket returns null or throws, and only then moves on
			// to the next channel in list order.
			while(true) {
				
				// A new buffer for every read, because the Packet wraps it and is handed to
				// processors. Reusing one buffer would let the next read overwrite a packet a
				// processor still holds. 2048 bytes, header included, is the largest packet this
				// loop reads.
				buffer = ByteBuffer.allocate(2048);
				
				try {
					if(pc.getPacket(buffer) == null) {
						break;
					}
				}
				catch(TelephonyProviderException e) {
					logger.error("Problem reading packets from channel.", e);
					break;
				}

				packet = new Packet(buffer);
				packet.fromRaw();
				
				if(!packet.isValid()) {
					logger.error("Rejecting an invalid packet.");
					// An invalid packet is skipped, and reading this channel goes on.
					continue;
				}
				
				switch(packet.getPayloadType()) {
					
					case Packet.SIP:
						if(sipProcessor != null) {
							sipProcessor.processPacket(packet);
						}
						break;
						
					case Packet.RTP:
						// An RTP packet goes to both the source and the destination processors, so
						// a processor registered under both addresses sees it twice.
						if(!rtpSourceProcessorMap.isEmpty()) {
							InetSocketAddress socketAddress = packet.getSource();
							LinkedList processorsList = 
								(LinkedList)rtpSourceProcessorMap.get(socketAddress);
							if(processorsList != null) {
								Iterator itr = processorsList.listIterator();
								while(itr.hasNext()) {
									PacketProcessor processor = 
										(PacketProcessor)itr.next();
									processor.processPacket(packet);
								}
							}							 
						}
						if(!rtpDestinationProcessorMap.isEmpty()) {
							InetSocketAddress socketAddress = packet.getDestination();
							LinkedList processorsList = 
								(LinkedList)rtpDestinationProcessorMap.get(socketAddress);
							if(processorsList != null) {
								Iterator itr = processorsList.listIterator();
								while(itr.hasNext()) {
									PacketProcessor processor = 
										(PacketProcessor)itr.next();
									processor.processPacket(packet);
								}
							}							 
						}
						break;
						
					case Packet.HEARTBEAT:
						logger.error("Heartbeat should not get here");
						break;
						
					case Packet.H323:
						if(h323Processor != null) {
							h323Processor.processPacket(packet);
						}
						break;
						
					default:
						logger.error("Rejecting " + packet.toString());						
				}
			}
		}
	}
	
	/**
	 * Add a processor for SIP messages
	 * @param processor
	 * @return
	 */
	public PacketProcessor addSipProcessor(PacketProcessor processor) {
		// Only one SIP processor is kept. A later call replaces the earlier one, and null stops
		// SIP delivery.
		sipProcessor = processor;
		return processor;
	}
	
	/**
	 * Add a processor for H.323 messages
	 * @param processor
	 * @return
	 */
	public PacketProcessor addH323Processor(PacketProcessor processor) {
		h323Processor = processor;
		return processor;
	}
	
	/**
	 * Add a processor/handler for RTP messages coming from 
	 * a given source InetSocketAddress.
	 * Multiple RTP packet processors per single InetSocketAddress
	 * are supported.
	 * @param source InetSocketAddress of a RTP source
	 * @param processor to handle RTP packets coming from that address
	 * @return
	 */
	public PacketProcessor addRtpSourceProcessor(InetSocketAddress source,
			PacketProcessor processor) {
		
		// A null address registers nothing and returns null.
		if(source == null) {
			return null;
		}
		
		LinkedList processorsList = null;
		
		// The channel filter is added only when the first processor for an address arrives. Later
		// processors, duplicates included, just join its list.
		if(rtpSourceProcessorMap.containsKey(source)) {
			processorsList = (LinkedList)rtpSourceProcessorMap.get(source);
		}
		else {
			if(packetChannelList != null) {
				//apply this new source filter to all channels
				Iterator i = packetChannelList.iterator();
				while(i.hasNext()) {
					PacketChannel pc = (PacketChannel)i.next();
					pc.addRtpSourceFilter(source);
				}						
			}
			processorsList = new LinkedList();
			rtpSourceProcessorMap.put(source, processorsList);
		}
		processorsList.addLast(processor);			
		return processor;
	}

	/**
	 * Remove a packet processor for a given source InetSocketAddress
	 * @param source InetSocketAddress the handled packets come from
	 * @param processor associated with that address
	 * @return
	 */
	public PacketProcessor removeRtpSourceProcessor(InetSocketAddress source,
			PacketProcessor processor) {
		
		if(source == null) {
			return null;
		}

		LinkedList processorsList = null;

		if(rtpSourceProcessorMap.containsKey(source)) {
			processorsList = (LinkedList)rtpSourceProcessorMap.get(source);
			// Removes only the first occurrence of the processor. The channel filter and the map
			// entry go only when the list becomes empty. The processor is returned whether or not
			// it was registered.
			processorsList.remove(processor);				
			if(processorsList.isEmpty()) {
				if(packetChannelList != null) {
					//now remove this source filter from all packet channels
					Iterator i = packetChannelList.iterator();
					while(i.hasNext()) {
						PacketChannel pc = (PacketChannel)i.next();
						pc.removeRtpSourceFilter(source);
					}						
				}
				rtpSourceProcessorMap.remove(source);
			}
			return processor;
		}
		return processor;			
	}
	
	/**
	 * Add a processor/handler for packets targeted to 
	 * a given destination InetSocketAddress.
	 * Multiple packet processors per single InetSocketAddress
	 * are supported
	 * @param destination
	 * @param processor
	 * @return
	 */
	public PacketProcessor addRtpDestinationProcessor(
			InetSocketAddress destination,
			PacketProcessor processor) {
		
		if(destination == null) {
			return null;
		}

		LinkedList processorsList = null;

		// Same rules as addRtpSourceProcessor, for destination addresses.
		if(rtpDestinationProcessorMap.containsKey(destination)) {
			processorsList = (LinkedList)rtpDestinationProcessorMap.get(destination);
		}
		else {
			if(packetChannelList != null) {
				//apply this new destination filter to all channels
				Iterator i = packetChannelList.iterator();
				while(i.hasNext()) {
					PacketChannel pc = (PacketChannel)i.next();
					pc.addRtpDestinationFilter(destination);
				}						
			}
			processorsList = new LinkedList();
			rtpDestinationProcessorMap.put(destination, processorsList);
		}
		processorsList.addLast(processor);			
		return processor;
	}
	
	/**
	 * Remove a packet processor for that exact InetSocketAddress
	 * @param destination
	 * @param processor
	 * @return
	 */
	public PacketProcessor removeRtpDestinationProcessor(
			InetSocketAddress destination,
			PacketProcessor processor) {
		
		if(destination == null) {
			return null;
		}

		LinkedList processorsList = null;

		// Same rules as removeRtpSourceProcessor, for destination addresses.
		if(rtpDestinationProcessorMap.containsKey(destination)) {
			processorsList = (LinkedList)rtpDestinationProcessorMap.get(destination);
			processorsList.remove(processor);				
			if(processorsList.isEmpty()) {
				if(packetChannelList != null) {
					//now remove this destination filter from all packet channels
					Iterator i = packetChannelList.iterator();
					while(i.hasNext()) {
						PacketChannel pc = (PacketChannel)i.next();
						pc.removeRtpDestinationFilter(destination);
					}						
				}
				rtpDestinationProcessorMap.remove(destination);
			}
			return processor;
		}
		return processor;			
	}

	/**
	 * Implement this in derived classes
	 * @return a list of order dependent PacketChannel's specific to that type
	 * of connection
	 * @throws TelephonyProviderException
	 */
	protected abstract List createPacketChannels() throws TelephonyProviderException;

	private PacketProcessor sipProcessor;
	private PacketProcessor h323Processor;
	private LinkedHashMap rtpSourceProcessorMap; 
	private LinkedHashMap rtpDestinationProcessorMap;
	private List packetChannelList;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip");	
}
