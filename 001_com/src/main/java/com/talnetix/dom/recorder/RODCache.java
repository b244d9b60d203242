/*
 * Keeps, per extension string, an agent name and a note in a HashMap of private entries. add and
 * setNote each create the entry when it is missing, so either may be called first. reset replaces
 * an entry with a fresh one that keeps only the agent name, dropping the note, while remove drops
 * the entry entirely. Lookups for an unknown extension return null rather than creating an entry.
 */
package com.talnetix.dom.recorder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RODCache {

	private class CacheEntry {

		private String agentName;
		private String note;

		public CacheEntry() {
			agentName = null;
			note = null;
		}

		public CacheEntry(String name) {
			agentName = name;
			note = null;
		}

		public String getAgentName() {
			return agentName;
		}

		public void setAgentName(String name) {
			agentName = name;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String n) {
			note = n;
		}

		public String toString() {
			StringBuffer strBuf=new StringBuffer();
			strBuf.append("gentName=" + agentName);
			strBuf.append(" note=" + note);
			return strBuf.toString();
		}

	}

	/**
	 * Keys are extension strings and values are CacheEntry objects; the raw HashMap needs the
	 * casts seen below.
	 */
	private HashMap map = new HashMap();

	public void add(String extension, String agentName) {
		if (map.containsKey(extension) == false) {
			map.put(extension, new CacheEntry(agentName));
		} else {
			((CacheEntry)map.get(extension)).setAgentName(agentName);
		}
	}
	

	public void remove(String extension) {
		if (map.containsKey(extension)) {
			map.remove(extension);
		}
	}
	
	public void reset(String extension) {
		if (map.containsKey(extension)) {
			CacheEntry ce=(CacheEntry) map.get(extension);	
			// A new entry is built from the old agent name, so the note goes back to null while
			// the name survives.
			ce = new CacheEntry(ce.getAgentName());			
			map.put(extension, ce);
		}
	}

	public String getAgentName(String extension) {
		if (map.containsKey(extension)) {
			return ((CacheEntry) map.get(extension)).getAgentName();
		}
		return null;
	}

	public void setNote(String extension, String note) {
		// An entry created here has a null agent name, so getAgentName returns null until add is
		// called for the extension.
		if (map.containsKey(extension) == false) {
			CacheEntry ce = new CacheEntry();
			ce.setNote(note);
			map.put(extension, ce);
		} else {
			((CacheEntry)map.get(extension)).setNote(note);
		}
	}

	public String getNote(String extension) {
		if (map.containsKey(extension)) {
			return ((CacheEntry) map.get(extension)).getNote();
		}
		return null;
	}

	/**
	 * Produces one line per extension, the key followed by "->" and the entry's own text; line
	 * order follows HashMap iteration and is not defined.
	 */
	public String toString() {
		StringBuffer strBuf=new StringBuffer();
	    Iterator i = map.entrySet().iterator();
	    while(i.hasNext()) {
	      Map.Entry pairs = (Map.Entry)i.next();
	      strBuf.append((String) pairs.getKey()+"->");
	      strBuf.append(((CacheEntry) pairs.getValue()).toString()+"\n");
	    }
	    return strBuf.toString();          		
	}
	
}
