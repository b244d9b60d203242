/*
 * Holds one SMB share mount: user, password, server, mount point and mount options. create builds
 * an instance from the map the credentials and fstab readers fill; its username and password keys
 * match CredentialsFileWriter's. The options setter adds the credentials option when it is
 * missing, and FstabFileWriter writes the result into fstab.
 */
package com.talnetix.os.unix;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMBShareInfo {
	
	private static Logger _log = LoggerFactory.getLogger("com.talnetix.os.unix");
	
	private static final String SPACE = " ";
	private static final char BACKSLASH = '\\';
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	/**
	 * Read once when the class loads, defaulting to /var/remote/archive. Every new instance starts
	 * with this value, and create never sets a mount point, so instances it builds keep it.
	 */
	public static final String SMB_MOUNT_POINT = 
		System.getProperty("smbfs.mountpoint", "/var/remote/archive");
	
	private String user;
	private String password;
	private String server;
	private String mountPoint = SMB_MOUNT_POINT;
	private String options;
	
	public static final String CREDENTIALS = "credentials=/etc/smbcredentials";
		
	public static SMBShareInfo create(Map values) {
		
		String user = (String) values.get(USERNAME);
		String password = (String) values.get(PASSWORD);
		String server = (String) values.get(FstabFileReader.SERVER);
		String options = (String) values.get(FstabFileReader.SMBFS_OPTIONS);
		
		// if we didn't find ANY of this info, it might not be there because we 
		// haven't set it yet
		if (user == null &&
				password == null &&
				server == null &&
				options == null) {
			// The result is null only when all four keys are absent. If any one key is present, an
			// instance is built with the others null, and its options still receive the
			// credentials option.
			return null;
		}
		
		SMBShareInfo info = new SMBShareInfo();
		info.setUser(user);
		info.setPassword(password);
		info.setServer(server);
		info.setOptions(options);
		
		return info;
	}
	
	public SMBShareInfo() {
		
	}
	
	public SMBShareInfo(String user, String password, String server, String options) {
		this();
		this.user = user;
		this.password = password;
		this.server = server;
		setOptions(options);
	}
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public String getOptions() {
		return options;
	}

	/**
	 * Examples: null or "" becomes credentials=/etc/smbcredentials; "rw" becomes
	 * "rw,credentials=/etc/smbcredentials"; "rw," gains the option with no second comma; a string
	 * already containing the option anywhere is kept as it is.
	 */
	public void setOptions(String options) {
	
		if (options == null) {
			this.options = new String(CREDENTIALS);
		}
		else {
			// make sure the credentials option is present
			if(options.indexOf(CREDENTIALS) == -1) {

				if(options.length() == 0) {
					this.options = new String(CREDENTIALS);
				}
				else {
					if(options.endsWith(",")) {
						this.options = options + CREDENTIALS;
					}
					else {
						this.options = options + "," + CREDENTIALS;
					}
				}
			}
			else {
				this.options = options;
			}
		}
	}

	@Override
	public String toString() {
		return "{ user=" + user + 
			", password=" + password +
			", server=" + server +
			", mount point=" + mountPoint + 
			", options=" + options + 
			" }";
	}
	
}
