/*
 * Receives UDP datagrams on a port and passes each one, decoded as UTF-8, to the listener as one
 * line. The class is its own thread: init binds the socket, sets running and calls start. run
 * loops on receive until close() closes the socket, which makes receive throw SocketException and
 * ends the loop.
 */
package org.brinelio.collector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class UDPServerCollector extends Thread implements Collector
{
	/**
	 * receive discards datagram bytes beyond this buffer size, so a longer line arrives cut to
	 * 1000 bytes.
	 */
	public final static int MAX_LINE_LENGTH = 1000;
	private static Logger logger = Logger.getLogger("org.brinelio.collector");
	private DatagramSocket socket;
	private boolean running = false;
	private byte inBuf[] = new byte[MAX_LINE_LENGTH];
	private CollectorListener listener;
	
	public UDPServerCollector(CollectorSettings settings) throws CollectorInitializeException  {
		try {
		    init(settings.getPort());
		} catch (SocketException e) {
			logger.log(Level.WARNING, "Cannot start ServerCollector on port " + settings.getPort(), e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
	}
	public UDPServerCollector(Element element) throws CollectorInitializeException
	{
		String portStr = element.getAttribute("port");
		try
		{
			// An absent port attribute is an empty string, which parseInt rejects, so the
			// constructor throws "Port invalid".
			if( portStr != null )
				init(Integer.parseInt( portStr ));
		}
		catch( NumberFormatException ex )
		{
			throw new CollectorInitializeException("Port invalid");
		}
		catch (SocketException e) {
			logger.log(Level.WARNING, "Cannot start ServerCollector on port " + portStr, e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
	}
	
	public void init(int port) throws SocketException
	{
		// Only the port is used; the socket binds on every local interface.
		socket = new DatagramSocket(port);
		running = true;
		start();
	}
	
	public void addListener(CollectorListener listener)
	{
		this.listener = listener;
	}

	public void close() {
		running = false;
		socket.close();
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void run() { 
		// One packet and buffer serve every datagram; getLength limits decoding to the current
		// datagram's bytes.
		DatagramPacket packet = new DatagramPacket(inBuf, inBuf.length);
		while (running) {
			try {
			    // exception is thrown when closing
			    // while blocked in receive
				if (socket != null) {
					socket.receive(packet);
					if( listener != null )
						listener.handleLine(new String(packet.getData(), 0, packet.getLength(), "utf-8" ));
				}
				else
					return;
			} catch(SocketException se) {
				// The usual path after close(), since closing the socket breaks the blocked
				// receive.
				logger.info("Exception during reading... assuming closed");
				running = false;
				break;
			} catch (IOException e) {
				logger.log(Level.WARNING, "UDP IOException during reading", e);
				running = false;
				break;
			}
		}
	}
}
