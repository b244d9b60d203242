package com.dorlatro.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that drains a process stream line by line into a StringBuffer (each line followed by
 * "\n") until the stream ends.
 */
public class InputStreamGobbler extends Thread {

	private static Logger logger = LoggerFactory.getLogger(InputStreamGobbler.class);

	private InputStream is;
	private StringBuffer sb;

	public InputStreamGobbler(InputStream is, StringBuffer sb) {
		this.is = is;
		this.sb = sb;
	}

	@Override
	public void run() {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			logger.error("Failed reading process stream", e);
		}
	}
}
