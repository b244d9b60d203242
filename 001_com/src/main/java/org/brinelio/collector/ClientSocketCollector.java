/*
 * Connects out to a TCP endpoint and passes each received text line to a single listener, on a
 * background thread started by either constructor. The thread retries the connection until it
 * succeeds, reads lines until the stream ends or fails, then reconnects. close only clears the
 * running flag, which the thread checks between attempts and after each line. Because init sets
 * listener to null, addListener must be called after construction.
 */
package org.brinelio.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.brinelio.base.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientSocketCollector implements Collector {
	private static Logger logger = Logger.getLogger("org.brinelio.collector");
	
	private InetSocketAddress socketAddress; 
	private CollectorListener listener;
	private Socket socket;
	private boolean running = false;
	/**
	 * Milliseconds, used both as the connect timeout and as the pause after a failed attempt, so a
	 * timed-out try plus its pause spans about 20 seconds.
	 */
	public static final int CONNECT_TIMEOUT = 10000;
	
	public ClientSocketCollector(CollectorSettings settings) throws CollectorInitializeException {
		try
		{
			init(settings.getAddress(), settings.getPort());
		}
		catch(SocketException e) {
			logger.log(Level.WARNING, "Cannot connect client socket to " + 
					settings.getAddress() + ":" + settings.getPort(), e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
		catch(IOException e) {
			logger.log(Level.WARNING, "Cannot connect to PBX on  " + 
					settings.getAddress() + ":" + settings.getPort(), e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * getAttribute returns an empty string for an absent attribute; parseInt rejects it, and the
	 * constructor throws CollectorInitializeException("Invalid Port").
	 */
	public ClientSocketCollector(Element element) throws CollectorInitializeException {  
		String portStr = element.getAttribute("port");
		String address = element.getAttribute("address");
		try
		{
			if( portStr != null )
				init(address, Integer.parseInt( portStr ));
		}
		catch( NumberFormatException ex )
		{
			throw new CollectorInitializeException("Invalid Port");
		}
		catch(SocketException e) {
			logger.log(Level.WARNING, "Cannot start CDR collector on port " + portStr, e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
		catch(IOException e) {
			logger.log(Level.WARNING, "Cannot connect to PBX on  " + 
					socketAddress.getHostName() + ":" + socketAddress.getPort(), e);
			throw new CollectorInitializeException(e.getLocalizedMessage());
		}
	}

	public void addListener(CollectorListener listener) {
		this.listener = listener;
	}
	public boolean isRunning() {
		return running;
	}
	public void close() {
        running = false;		
	}
	
	/**
	 * Only stores the target and starts the thread; connection failures show up as log warnings
	 * from that thread, not as exceptions to the caller.
	 */
	private void init(String address, int port) throws SocketException, IOException
	{
		listener = null;
		running = true;
		// connecting to pbx happens in the thread
		socketAddress = new InetSocketAddress(address, port);
		socket = null;
		
		Thread t = new Thread(new Runnable()
		{
			public void run() {
				collect();
			}
		});
		t.setName("ClientSocketCollector:collect");
		t.start();
	}
	
	private void collect() {
		while(running) { // outer loop reconnects and reads until stopped
			while(true) { // inner loop tries to establish connection
				// A new Socket each attempt, since a socket that failed to connect cannot be
				// connected again.
				socket = new Socket();
				try {
					socket.connect(socketAddress, CONNECT_TIMEOUT);
					logger.info("CDR ClientSocketCollector connected to " + 
			    		socketAddress.getHostName() + ":" + socketAddress.getPort());
					break;
				} catch (SocketTimeoutException e) {
					// timedout
					logger.warning("CDR ClientSocketCollector timedout connect to " + 
			    		socketAddress.getHostName() + ":" + socketAddress.getPort());
				} catch (IOException e) {
					// other io exceptions most commonly connection refused
					// try again
					logger.warning("CDR ClientSocketCollector failed to connect to " + 
				    		socketAddress.getHostName() + ":" + socketAddress.getPort());
				}
				
				try {
					// Releases the failed socket before the pause and the next attempt.
					socket.close();
				} catch (IOException e) {
					;
				}
				
				// Checked before sleeping, so after close() the thread ends within one connect
				// attempt plus at most one pause.
				if(!running) {
					return;  // stopped while waiting for a connection
				}
				
				try {
					Thread.sleep(CONNECT_TIMEOUT);
				} catch (InterruptedException e) {
					;
				}
					continue;
				}
			// Reached only after a successful connect; if close() came during the connect, the new
			// connection is closed without reading.
			if(!running) { // this is outer break
				if( socket.isConnected() )
					try {
						socket.close();
					} catch (IOException e) {
						;
					}
				break;
			}

		    // read from socket till broken
		    BufferedReader br = null;
		    try {
		    	// readLine strips the line terminator, so handleLine gets the bare text; the
		    	// buffer holds 2048 characters.
		    	br = new BufferedReader(
		    	         new InputStreamReader(
		    	        		 socket.getInputStream()),
		    	        		 2048);

		    	String str;
		    	while( ( (str = br.readLine()) != null) ) {
		    		if( listener != null ) {
		    			listener.handleLine(str);
		    		}
		    		// Because readLine blocks, close() takes effect here only after the next line
		    		// arrives or the stream ends.
		    		if(!running) {
		    			break; // break from inner reading loop
		    		}
		    	}
		    	// outer loop will restart due to broken connection on reading
		    } catch (IOException e) {
		    	logger.warning("CDR ClientSocketCollector failed to read from " + 
			    		socketAddress.getHostName() + ":" + socketAddress.getPort());
		    	// reading got broken: restart loop waiting for connection
		    }
			try {
				br.close();
			} catch (IOException e) {
				;
			}
		    // After cleanup the outer loop re-checks running and reconnects if it is still set.
		    if( socket.isConnected() )
				try {
					socket.close();
				} catch (IOException e) {
					;
				}
		}
	}
	/**
	 * Demo that connects to localhost:10000 and prints each line for 100 seconds.
	 */
	public static void main(String[] args) throws IOException, CollectorInitializeException {
		
		Document doc = XMLUtil.createEmptyDocment();
		
		Element elt = doc.createElement("Collector");
		
		elt.setAttribute("address", "localhost");
		elt.setAttribute("port", "10000");
		
		ClientSocketCollector collector= new ClientSocketCollector(elt);
		collector.addListener(new CollectorListener() {
			public void handleLine(String line) {
				System.out.println(line);
			}

			public void handleCollectorFailure(String message) {
			}
		});
		
		try {
			Thread.sleep(100000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
