/*
 * Parses KEY=value lines into a map, keeping only the keys that subclasses add to fields in their
 * constructors. Each trimmed line is tested against every field. A match drops the key plus one
 * separator character, trims the rest, and strips one leading and one trailing double quote. A
 * later line for the same key overwrites an earlier one.
 */
package com.talnetix.os.redhat;

import com.talnetix.os.ConfigFileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class SysconfigFileReader implements ConfigFileReader {
	
	public static String QUOTE = "\"";
	
	protected Set fields;
	
	public SysconfigFileReader(int numberOfFields) {
		fields = new HashSet(numberOfFields);
	}
	
	@Override
	public Map read(BufferedReader bufferedReader) throws IOException {
		
		Map values = new HashMap(fields.size());
		String tmp;
		
		while ((tmp = bufferedReader.readLine()) != null ) {
			
			tmp = tmp.trim();
			
			Iterator keys = fields.iterator();
			
			while (keys.hasNext()) {
				
				String field = (String) keys.next();
				
				// The length test needs at least one character after the key and separator. For
				// example, BOOTPROTO="dhcp" yields dhcp.
				if (tmp.startsWith(field) && tmp.length() > field.length() + 1) {
					
					String value = tmp.substring(field.length() + 1).trim();
					
					if (value.startsWith(QUOTE)) {
						value = value.substring(1);
					}
					
					if (value.endsWith(QUOTE)) {
						value = value.substring(0, value.length() - 1);
					}
					
					values.put(field, value);
				}
			}
		}
				
		return values;
	}
}
