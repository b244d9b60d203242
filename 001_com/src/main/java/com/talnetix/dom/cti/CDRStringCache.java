package com.talnetix.dom.cti;

import java.util.LinkedList;

/**
 * Keeps the most recent CDR strings received from the collector link, oldest
 * first, so that a remote client can look at what the PBX sends.
 */
public class CDRStringCache {

	/** Number of strings kept; older ones are dropped. */
	private static final int MAX_STRINGS = 100;

	private final LinkedList strings = new LinkedList();

	public CDRStringCache() {
	}

	public synchronized void addString(String s) {
		strings.addLast(s);
		if (strings.size() > MAX_STRINGS) {
			strings.removeFirst();
		}
	}

	/**
	 * @return the most recently received string, or "" if none has come yet
	 */
	public synchronized String getLastString() {
		if (strings.isEmpty()) {
			return "";
		}
		return (String) strings.getLast();
	}

	/**
	 * @return all kept strings, oldest first
	 */
	public synchronized String[] getStrings() {
		return (String[]) strings.toArray(new String[strings.size()]);
	}
}
