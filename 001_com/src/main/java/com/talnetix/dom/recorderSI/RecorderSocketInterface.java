/*
 * Broadcasts recorder events as comma-separated text lines to every TCP client connected on the
 * remote-manager port base plus 2. The singleton constructor starts two threads: one accepts
 * connections, the other drains the fifo and sends each message to all live connections. The send
 * methods queue a message under fifoLock and wake the sender. A message is dropped when no client
 * is connected or when MAX_FIFO_LENGTH messages are already waiting. changePort closes the server
 * socket so the accept thread rebinds, and EmbeddedDB extension configuration changes are queued
 * as a message too.
 */
package com.talnetix.dom.recorderSI;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderSocketInterface {
	
	
	private static Logger logger=LoggerFactory.getLogger("com.talnetix.dom.recorder");
	/**
	 * fifo holds pending message strings in arrival order; connections holds
	 * RecorderSocketConnection objects added by the accept thread.
	 */
	private Vector fifo        		= new Vector(10);
	private Vector connections 		= new Vector(10);
	/**
	 * Created with new String, so it is a distinct object used only as the wait and notify monitor
	 * between senders and the sending thread.
	 */
	private String fifoLock    		= new String("FIFO_LOCK");
	private static final int MAX_FIFO_LENGTH = 100;
	private static RecorderSocketInterface sInstance=new RecorderSocketInterface();
	private ServerSocket serverSocket = null;

	
	public static RecorderSocketInterface getInstance() {
		return sInstance;
	}

	private RecorderSocketInterface() {
		
		
		EmbeddedDB.getInstance().addListener(new SettingsAdaptor() {
			@Override
			public void extensionConfigurationChanged() {
				RecorderSocketInterface.this.sendExtensionSettingsChanged();
			}
		});
		
		Thread t = new Thread (new Runnable() {
			public void run() {
				acceptConnections();	
		}});		
		t.setName("RecorderSocketInterface:acceptConnections");
		t.start();
		Thread t1 = new Thread (new Runnable() {
			public void run() {
				sendPendingMessages();	
		}});		
		t1.setName("RecorderSocketInterface:sendPendingMessages");
		t1.start();		
	}

	/**
	 * Closing the socket makes the blocked accept throw SocketException, which acceptConnections
	 * handles by rebinding to the port read from settings again.
	 */
	public void changePort() {		
		try {
			if (serverSocket != null) {
				serverSocket.close();			
			}
		} catch (IOException e) {
			System.out.println("closing socket threw exception " + e.getMessage());
		}		
	}
	
	public void acceptConnections() {				
		try {
			// For example, a port base of 5000 binds port 5002.
			int port = EmbeddedDB.getInstance().getRemoteManagerSettings().getPortBase()+2;
			logger.debug("RecorderSocketInterface binding to " + port);
			serverSocket = new ServerSocket(port);
			while (1==1) {
				Socket s = null;
				RecorderSocketConnection connection = null;
				try {
					s=serverSocket.accept();
				} catch (SocketException e) {
					// the server socket was closed by changePort(); rebind to the current port
					port = EmbeddedDB.getInstance().getRemoteManagerSettings().getPortBase() + 2;
					logger.debug("RecorderSocketInterface port changed... binding to " + port);
					serverSocket = new ServerSocket(port);
					continue;
				}
				connection = new RecorderSocketConnection(s);
				connections.add(connection);
			}
		} catch (IOException e) { 
			logger.error("RecorderSocketInterface cannot create Server Socket ", e);
		}
	}

	public void sendPendingMessages() {
		while (true) {
			// Iterating backwards keeps remove(i) from skipping the element that shifts into the
			// removed index.
			for (int i=this.connections.size()-1;i>=0;i--) {
				if (((RecorderSocketConnection)this.connections.get(i)).isDead()) {
					this.connections.remove(i);
				}
			}
			while (fifo.size()>0) {
				// Each message goes to every current connection before it is removed from the
				// queue.
				for (int i=0;i<this.connections.size();i++) {
						((RecorderSocketConnection)this.connections.get(i)).send((String) fifo.firstElement());
				}
				fifo.remove(fifo.firstElement());
			}
			synchronized (fifoLock) {
				// a message queued while the loop above was sending is sent before waiting
				try {if (fifo.size()==0) fifoLock.wait();} 
				catch (InterruptedException e2) {
					logger.error("Iterrupted", e2);
				}				
			}
		}
	}

	/**
	 * Every send method follows this pattern: it queues only while at least one client is
	 * connected, so nothing is buffered for clients that connect later.
	 */
	public synchronized void sendStartMessage(Recording rec) {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				// Once 100 messages are waiting, further messages are discarded instead of
				// blocking the caller.
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("StartCall,"+getRecordingString(rec));
					fifoLock.notifyAll();
				}		
			}
		}
	}
	
	public synchronized void sendUpdateMessage(Recording rec) {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("UpdateCall,"+getRecordingString(rec));
					fifoLock.notifyAll();
				}		
			}
		}
	}

	public synchronized void sendEndMessage(Recording rec) {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("EndCall,"+getRecordingString(rec));
					fifoLock.notifyAll();
				}		
			}
		}
	}
	
	public synchronized void sendExtensionSettingsChanged() {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("ExtensionSettingsChanged");
					fifoLock.notifyAll();
				}		
			}
		}
	}
	
	public synchronized void sendStartRecordCodeForExtensionEntered(String extension) {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("StartRecordCodeForExtensionEntered,"+extension);
					fifoLock.notifyAll();
				}		
			}
		}
	}

	public synchronized void sendStopRecordCodeForExtensionEntered(String extension) {
		synchronized (fifoLock) {
			if (this.connections.size()>0) {
				if (fifo.size()<MAX_FIFO_LENGTH) {
					fifo.add("StopRecordCodeForExtensionEntered,"+extension);
					fifoLock.notifyAll();
				}		
			}
		}
	}

	/**
	 * Builds the fields in fixed order: channel, direction, start date, start time, length, from
	 * and to extensions, mapped CLIs, notes, recorder ID, agent name and timed-out flag. Null
	 * extensions become empty fields, while other null objects are appended by StringBuffer as the
	 * text null.
	 */
	private String getRecordingString(Recording rec) {
		StringBuffer str=new StringBuffer();
		str.append(rec.getChannelNumber());
		str.append(",");
		str.append(CallDirection.lookup(rec.getCallDirection()));
		str.append(",");
		str.append(rec.getStartDate());
		str.append(",");
		str.append(rec.getStartTime());
		str.append(",");
		str.append(rec.getCallLength());
		str.append(",");
		if (rec.getFromExtension()!=null) {
			str.append(rec.getFromExtension());
		}
		str.append(",");
		if (rec.getToExtension()!=null) {
			str.append(rec.getToExtension());
		}
		str.append(",");
		str.append(rec.getMapFromCli());
		str.append(",");
		str.append(rec.getMapToCli());
		str.append(",");
		str.append(rec.getNotes());
		str.append(",");
		str.append(rec.getRecorderID());
		str.append(",");
		str.append(rec.getAgentName());
		str.append(",");
		str.append(rec.isTimedOut());
		return str.toString();
	}	
}
