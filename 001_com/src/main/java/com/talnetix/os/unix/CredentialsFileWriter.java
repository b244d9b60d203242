/*
 * Writes a credentials file in three lines: "username = X", a blank line, then "password = Y",
 * each ending in a newline. CredentialsFileReader parses this layout back using the same key
 * constants.
 */
package com.talnetix.os.unix;

import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;

public class CredentialsFileWriter implements ConfigFileWriter {
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	private String userName;
	private String passwd;
	
	public CredentialsFileWriter(String userName, String passwd) {
		this.userName = userName;
		this.passwd = passwd;
	}

	@Override
	public void write(BufferedWriter bufferedWriter) throws IOException {
				
		bufferedWriter.write(USERNAME + " = " + userName);
		bufferedWriter.newLine();
		bufferedWriter.newLine();
		bufferedWriter.write(PASSWORD + " = " + passwd);
		bufferedWriter.newLine();
		
	}
	
}
