/*
 * Rewrites fstab by copying an existing file line by line to the writer. Any line that mentions
 * smbfs is replaced with the entry built from an SMBShareInfo, and if no such line exists, the
 * entry is appended at the end. With no share info, the smbfs lines are dropped and nothing is
 * added.
 */
package com.talnetix.os.unix;

import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FstabFileWriter implements ConfigFileWriter {
	
	private static final String SPACE = " ";
	private static final String ESCAPED_SPACE = "\\040";
	private static final char BACKSLASH = '\\';
	
	private static Logger _log = LoggerFactory.getLogger("com.talnetix.os.unix");
	
	private File fileToRead;
	private SMBShareInfo smbShareInfo;
	
	/**
	 * Replaces each space with the octal escape \040 that fstab fields use, so "my server" becomes
	 * "my\040server". Every other character is copied unchanged.
	 */
	public static String escapeSpaces(String string) {
		
		StringBuffer newString = new StringBuffer(string.length() + 5);
		
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c == SPACE.charAt(0)) {
				// escape it
				newString.append(ESCAPED_SPACE);
			} else {
				newString.append(c);
			}
		}
		
		_log.debug("escaped string = " + newString);
		
		return newString.toString();
	}	
	
	public FstabFileWriter(File fileToRead, SMBShareInfo smbShareInfo) {
		this.fileToRead = fileToRead;
		this.smbShareInfo = smbShareInfo;		
	}
	
	/**
	 * Writes one tab-separated line ending in dump and pass fields of 0. Only the server is
	 * escaped; the mount point and options are written as given.
	 */
	private void writeSmbfs(BufferedWriter bufferedWriter) throws IOException {
		if (smbShareInfo != null) {
			// spaces in the server name must be escaped in fstab
			bufferedWriter.write(
					FstabFileWriter.escapeSpaces(smbShareInfo.getServer()) + '\t' +
					smbShareInfo.getMountPoint() + '\t' +
					"smbfs" + '\t' +
					smbShareInfo.getOptions() + " 0 0\n");
		}
	}

	@Override
	public void write(BufferedWriter bufferedWriter) throws IOException {
		
		boolean addedSmbfs = false;
		try (FileReader fileReader = new FileReader(fileToRead);
				BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			String tmp;
			
			while ((tmp = bufferedReader.readLine()) != null) {
				if (tmp.indexOf("smbfs") != -1) {
					// overwrite it with what we got
					writeSmbfs(bufferedWriter);
					addedSmbfs = true;
				} else {
					// copy it out
					bufferedWriter.write(tmp);
					bufferedWriter.newLine();
				}
			}
		}
		
		if (!addedSmbfs) {
			writeSmbfs(bufferedWriter);
		} 
		
	}
	
}
