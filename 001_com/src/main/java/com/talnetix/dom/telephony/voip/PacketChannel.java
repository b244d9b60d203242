package com.talnetix.dom.telephony.voip;

import com.talnetix.dom.telephony.TelephonyProviderException;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * This interface supports reading a chunk of network 
 * data as one atomic unit - <i>packet</i>. A packet is encapsulated according
 * to the following format:
 * 
 * <pre>
 * packet_size payload_type dstaddress dstport srcaddress srcport payload          
 * short       byte         4 bytes    short   4 bytes    short   byte[]  
 * </pre>
 * 
 * <p>
 * IPv4 addresses and port numbers are in network (e.g. big-endian) byte order.
 */
public interface PacketChannel {

	/**
	 * This method allocates required network resources and starts accepting
	 * packets.
	 * @throws TelephonyProviderException
	 */
	public void open() throws TelephonyProviderException;
	
	/**
	 * This method closes all open network connections and releases resources. 
	 */
	public void close();
	
	/**
	 * Read one packet into a provided buffer and return the buffer reference
	 * A caller should be careful in sizing the buffer sufficiently large to hold
	 * reasonably sized packets. This method returns null if no packet could be 
	 * read.
	 * @param buffer to store the packet
	 * @return reference to the same buffer 
	 * @throws TelephonyProviderException
	 */
	public ByteBuffer getPacket(ByteBuffer buffer) throws TelephonyProviderException;
	
	/**
	 * Add an RTP source filter address. Packets only from those addresses will
	 * be received. If this method is never called, this channel allows packets
	 * from any source 
	 * @param address to filter RTP packets
	 * @return added address or null if failed to add
	 */
	public InetSocketAddress addRtpSourceFilter(InetSocketAddress address);
		
	/**
	 * Remove an RTP source filter address.
	 * @param address to filter RTP packets
	 * @return removed address or null
	 */
	public InetSocketAddress removeRtpSourceFilter(InetSocketAddress address);
	
	/**
	 * Add an RTP target filter address. Packets only with those targets will
	 * be received. If this method is never called, this channel allows packets
	 * with any destination
	 * @param address target to filter RTP packets
	 * @return added address or null if failed to add
	 */
	public InetSocketAddress addRtpDestinationFilter(InetSocketAddress address);

	/**
	 * Remove an RTP target filter address.
	 * @param address target to filter RTP packets
	 * @return removed address or null if not in list
	 */
	public InetSocketAddress removeRtpDestinationFilter(InetSocketAddress address);
}
