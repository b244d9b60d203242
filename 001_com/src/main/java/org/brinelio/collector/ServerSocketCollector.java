/*
 * Listens on a TCP address and port and passes each text line from any number of clients to a
 * single listener. init starts an accept thread, and each accepted socket becomes a
 * CollectorConnection with its own reading thread. close sets the shared shouldStop flag and
 * closes the server socket, which ends the accept loop. Each reader stops at end of stream, on an
 * I/O error, or after its next line once the flag is set.
 */
package org.brinelio.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.brinelio.base.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerSocketCollector extends Thread implements Collector
{
	private static Logger logger = Logger.getLogger("org.brinelio.collector");
	
	private int listenPort;
	private ServerSocket serverSocket;
	private CollectorListener listener;
	private ArrayList connections = new ArrayList();
	/**
	 * Set false only on the accept thread's IOException path; a stop through close() leaves it
	 * unchanged.
	 */
	private boolean running;
	/**
	 * Shared stop flag, read by the accept loop and by every connection reader.
	 */
	private boolean shouldStop = false;
	private String address;

	// handles a single accepted clientSocket
	private class CollectorConnection {
		Socket socket;
		
		public CollectorConnection(Socket s) {
			this.socket = s;

			// start reading socket
			Thread t1 = new Thread(new Runnable()
			{
				public void run() {
					doReading();
				}
			});
			t1.setName("RecorderSocketConnection:read" + t1.getName());
			t1.start();
		}
		
		/**
		 * Reads lines until end of stream, an I/O error or shouldStop; the finally block closes
		 * the reader and socket on each exit path.
		 */
		private void doReading() {
			BufferedReader rd = null;
			try
			{
				logger.info("ServerSocket:Connection:Reading clientSocket...");

				// check if the socket has been closed
				if (this.socket == null)
					return;

				rd = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

				String str;
				// shouldStop is tested after readLine returns, so a line read after close() is
				// dropped, and a reader on a silent client stays blocked.
				while( ((str = rd.readLine()) != null) && !shouldStop )
				{
					if( listener != null )
						listener.handleLine(str);
				}
				logger.info("ServerSocketCollector lost client connection... closing");
			}
			catch ( IOException e )
			{
				logger.log(Level.INFO, "Exception while Reading!", e);
			}
			finally {
				logger.info("Closing Connection Socket");
				try {
                    if(rd != null)
                        rd.close();
                    if(this.socket != null)
					    this.socket.close();
		        } catch (IOException e) {
			        // ignored ;
				}
				// A null socket marks the connection finished.
				this.socket = null;
			}
		}
	}
	
	public ServerSocketCollector(CollectorSettings settings) throws CollectorInitializeException {
		init(settings.getAddress(), settings.getPort());
	}
	public ServerSocketCollector(Element element) throws CollectorInitializeException
	{
		String portStr = element.getAttribute("port");
		String addressStr = element.getAttribute("address");
		try
		{
			if( portStr != null )
				init(addressStr, Integer.parseInt( portStr ));
		}
		catch( NumberFormatException ex )
		{
			throw new CollectorInitializeException("Invalid Port");
		}
	}

	/**
	 * Records the endpoint and starts the accept thread; bind failures happen on that thread and
	 * are logged, not thrown to the caller.
	 */
	public void init(String address, int listenPort)
	{
		running = true;
		this.listenPort = listenPort;
		this.address = address;

		Thread t = new Thread(new Runnable()
		{
			public void run() {
				acceptConnections();
			}
		});
		t.setName("ServerSocketCollector:acceptConnections");
		t.start();
	}
	
	public void acceptConnections() {
	    Socket s = null;
		try
		{
			// Allows 50 pending connections; the address is resolved by name, so "localhost" binds
			// only the loopback interface.
			serverSocket =  new ServerSocket(listenPort, 50, InetAddress.getByName(address));
			while (!this.shouldStop) 
			{
				try {
					s = serverSocket.accept();
					
				}
		        catch (SocketException e) {
					e.printStackTrace();
				}

			    connections.add( new CollectorConnection(s) );
			}

		}
		catch ( IOException e )
		{
			// Reached when binding fails or accept throws an IOException that is not a
			// SocketException.
			logger.log(Level.INFO, "Exception during accept: assume closing", e);
			if (s != null) {
			    try {
					s.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (serverSocket != null) {
			    try {
			    	serverSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			running = false;
		}
		
	}

	public void addListener(CollectorListener listener)
	{
		this.listener = listener;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void close()
	{
		// The flag must be set before closing: the SocketException that accept then throws is
		// caught inside the loop. The loop exits only because shouldStop is already true.
		this.shouldStop = true;
		if (serverSocket != null) {
		    try {
				serverSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
	    
	}
	
	/**
	 * Demo that listens on localhost:10000 and prints every received line.
	 */
	public static void main(String[] args) throws CollectorInitializeException {
		Document doc = XMLUtil.createEmptyDocment();
		
		Element elt = doc.createElement("Collector");
		
		elt.setAttribute("address", "localhost");
		elt.setAttribute("port", "10000");
		
		ServerSocketCollector collector = new ServerSocketCollector(elt);
		collector.addListener(new CollectorListener() {
			public void handleLine(String line) {
				System.out.println(line);
			}

			public void handleCollectorFailure(String message) {
			}
		});
	}
}
