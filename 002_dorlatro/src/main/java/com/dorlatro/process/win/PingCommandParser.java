/*
 * Decides from ping output whether a host answered. It reads the output line by line and skips
 * blank lines. It stops at the first line starting "Reply from", and marks the host reachable
 * unless that line contains "unreachable".
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class PingCommandParser implements ProcessParser {

	public PingCommandParser() {
	}

	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		PingCommandProcessObject po = new PingCommandProcessObject();
		
		String line = null;
		BufferedReader br = new BufferedReader(new StringReader(outsb.toString()));
		
		try {
			while ((line = br.readLine()) != null) {
				if ("".compareTo(line.trim()) == 0) {
					continue;
				}
				
				if (line.startsWith("Reply from")) {
					if (line.indexOf("unreachable") == -1) {
						po.setReachable(true);
					}
					// Only the first reply line counts; with none, reachable keeps its false
					// default.
					break;
				}
			}
		}
		catch (IOException e) {

		}
		finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		
		return po;
	}

	/**
	 * Error output is ignored; the given object is returned unchanged.
	 */
	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		return po;
	}

}
