package com.talnetix.os.redhat;

import com.talnetix.os.ConfigFileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Reads zone.tab lines (country code, coordinates, zone name, optional description) into a map
 * from zone name to description.
 */
public class ZonetabFileReader implements ConfigFileReader {
	
	public static String COMMENT = "#";
		
	public ZonetabFileReader() {
	}
	
	/**
	 * Returns a Map of known zones where the keys are the formal zone name and
	 * the values are the zone descriptions. 
	 */
	@Override
	public Map read(BufferedReader bufferedReader) throws IOException {
		
		Map values = new HashMap();
		String tmp;
		
		while ((tmp = bufferedReader.readLine()) != null ) {
			
			tmp = tmp.trim();
			
			// Blank lines and "#" lines are skipped before tokenizing.
			if (tmp.length() == 0 || tmp.startsWith(COMMENT)) {
				continue;
			}
			
			String description = null;
			
			StringTokenizer tokenizer = new StringTokenizer(tmp);
			// The first two columns are skipped. A line with fewer than three tokens throws
			// NoSuchElementException.
			tokenizer.nextToken();
			tokenizer.nextToken();
			
			String timezone = tokenizer.nextToken();
			
			// the description may span several tokens
			while (tokenizer.hasMoreTokens()) {
				String s = tokenizer.nextToken();
				
				if (s == null) {
					continue;
				}
				
				if (description == null) {
					description = s;
				} else {
					description += " " + s;
				}
				
			}

			// A zone with no description maps to null.
			values.put(timezone, description);
		}
				
		return values;
	}
}
