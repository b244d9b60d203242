/*
 * Reads back the username and password lines that CredentialsFileWriter writes, storing each in
 * the inherited values map under that same key. The value is everything after the first equals
 * sign, trimmed. A key line with no equals sign is logged and skipped, and all other lines are
 * ignored.
 */
package com.talnetix.os.unix;

import com.talnetix.os.AbstractFileReader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsFileReader extends AbstractFileReader {

	private static Logger _log = LoggerFactory.getLogger("com.talnetix.os.unix");
	
	@Override
	public void processLine(String line) throws IOException {
		if (line.startsWith(CredentialsFileWriter.USERNAME)) {
			int to = line.indexOf("=");
			if (to == -1) {
				_log.warn("invalid credentials file line " + line);
			} else {
				String username = line.substring(to + 1).trim();
				values.put(CredentialsFileWriter.USERNAME, username);
			}
		} else if (line.startsWith(CredentialsFileWriter.PASSWORD)) {
			int to = line.indexOf("=");
			if (to == -1) {
				_log.warn("invalid credentials file line " + line);
			} else {
				String password = line.substring(to + 1).trim();
				values.put(CredentialsFileWriter.PASSWORD, password);
			}
		}
	}
	
}
