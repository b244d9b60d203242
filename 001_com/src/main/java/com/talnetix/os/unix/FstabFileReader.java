/*
 * Splits each fstab line that mentions smbfs on whitespace into server, mount point, file system
 * type and options, and stores all but the type in the values map. A later smbfs line overwrites
 * the values from an earlier one.
 */
package com.talnetix.os.unix;

import com.talnetix.os.AbstractFileReader;

import java.io.IOException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FstabFileReader extends AbstractFileReader {
	
	public static final String SERVER = "SERVER";
	public static final String MOUNT_POINT = "MOUNT_POINT";
	public static final String SMBFS_OPTIONS = "SMBFS_OPTIONS";
	
	private static Logger _log = LoggerFactory.getLogger("com.talnetix.os.unix");
	
	@Override
	public void processLine(String tmp) throws IOException {
		if (tmp.indexOf("smbfs") > -1) {
			tmp.trim();
			StringTokenizer tokenizer = new StringTokenizer(tmp);
			
			// our server name
			String s = tokenizer.nextToken();
			values.put(SERVER, s);
			_log.debug("parsed server=" + s);

			// our mount point
			s = tokenizer.nextToken();
			values.put(MOUNT_POINT, s);
			_log.debug("parsed mount point=" + s);

			// expect the smbfs file system type
			s = tokenizer.nextToken();
			// A line that mentions smbfs somewhere but has another type in its third field ends
			// parsing with an IOException. By then the server and mount point are already stored.
			if (!s.equals("smbfs")) {
				_log.warn("parse error - unexpected format (read " + s + " expected \"smbfs\")");
				throw new IOException("parse exception");
			}
			
			// and then smbfs mount options
			s = tokenizer.nextToken();
			values.put(SMBFS_OPTIONS, s);
			_log.debug("parsed smbfs options=" + s);				
		} 		
	}

}
