package com.talnetix.dom.recorderSI;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client of the RecorderSocketInterface. Each message is sent as one text
 * line; a connection whose write fails is dead and gets dropped.
 */
public class RecorderSocketConnection {

	private static Logger logger=LoggerFactory.getLogger("com.talnetix.dom.recorder");
	private Socket socket;
	private Writer writer;
	private boolean dead = false;

	public RecorderSocketConnection(Socket s) {
		socket = s;
		try {
			writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			logger.debug("RecorderSocketInterface connection from " + s.getRemoteSocketAddress());
		} catch (IOException e) {
			logger.error("RecorderSocketInterface connection failed ", e);
			close();
		}
	}

	public boolean isDead() {
		return dead;
	}

	public void send(String message) {
		if (dead) {
			return;
		}
		try {
			writer.write(message);
			writer.write("\r\n");
			writer.flush();
		} catch (IOException e) {
			logger.debug("RecorderSocketInterface connection closed: " + e.getMessage());
			close();
		}
	}

	private void close() {
		dead = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}
}
