/*
 * Maps and unmaps network paths onto local drive letters on Windows by running external commands.
 * attach and mount first ping the host and claim a letter from LocalDriveAllocator. They then
 * build a net use or mount.exe command line with an optional user and a decrypted password. The
 * command runs through ProcessUtility with the matching parser, and the method returns the letter
 * or null. A failed run gives the letter back. detach and umount run the matching removal command
 * and always give the letter back. isAttached and isMounted only check whether the letter is
 * currently a root.
 */
package com.dorlatro.process.win;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessUtility;
import com.dorlatro.security.PasswordUtility;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinProcessUtility {

	private static Logger logger = LoggerFactory.getLogger(WinProcessUtility.class);
	
	/**
	 * Pings the host part of a path once: "\\host\share" gives "host" after dropping two leading
	 * characters, and "host/path" gives "host". Either form needs a separator after the host.
	 */
	public static boolean ping(String path) {
		String ipAddress = path;
		if (path.startsWith("\\")) {
			ipAddress = ipAddress.substring(2);
			ipAddress = ipAddress.substring(0, ipAddress.indexOf('\\'));
		}
		else {
			ipAddress = ipAddress.substring(0, ipAddress.indexOf('/'));
		}

		String[] pingCommand = {"ping", "-n", "1", ipAddress};

		ProcessObject po = ProcessUtility.executeProcess(pingCommand, 0, new PingCommandParser());
		PingCommandProcessObject ppo = (PingCommandProcessObject) po;
		// Reachability comes only from the parsed reply lines, not from the exit code.
		return ppo.isReachable();
	}
	
	/**
	 * Returns the mapped letter, or null if the host gives no reply, no letter is free, or the
	 * command fails.
	 */
	public static String attach(String path, String userName, String password) {
		if (!WinProcessUtility.ping(path)) {
			logger.error("Host not reachable for: " + path);
			return null;
		}
		
		String driveToRequest = LocalDriveAllocator.getInstance().getDrive();
		if (driveToRequest == null) {
			logger.error("No free drive letters to use");
			return null;
		}
		
		// One more slot for a user name and another for a password, which counts only with a user
		// name, e.g. both given makes 7 slots.
		int argCnt = 5;		// net, use, drive, path, /persistent:no
		if (userName != null && "".compareTo(userName) != 0) {
			argCnt++;
			if (password != null && "".compareTo(password) != 0) {
				argCnt++;
			}
		}
		String[] netCommand = new String[argCnt];
		
		int idx = 0;
		netCommand[idx++] = "net";
		netCommand[idx++] = "use";
		netCommand[idx++] = driveToRequest;
		netCommand[idx++] = path;
		if (userName != null && "".compareTo(userName) != 0) {
			if (password != null && "".compareTo(password) != 0) {
				// The password arrives encrypted and is decrypted just before it goes on the
				// command line, ahead of the /user option.
				netCommand[idx++] = PasswordUtility.decrypt(password);
			}
			netCommand[idx++] = "/user:" + userName;
		}
		netCommand[idx] = "/persistent:no";

		
		NetUseCommandParser cp = new NetUseCommandParser();
		ProcessObject po = ProcessUtility.executeProcess(netCommand, 0, cp);
		
		// Success needs a run status other than failed and exit code 0.
		if (po.getRunStatus() != ProcessObject.RUNSTATUS_FAILED && po.getActualExitValue() == 0) {
			NetUseCommandProcessObject ncpo = (NetUseCommandProcessObject) po;

			// If the output named no letter, the requested one is assumed.
			if (ncpo.getLocalDrive() == null) {
				ncpo.setLocalDrive(driveToRequest);
			}
			
			return ncpo.getLocalDrive(); 
		}
		else {
			if (po instanceof NetUseCommandProcessObject) {
				NetUseCommandProcessObject ncpo = (NetUseCommandProcessObject) po;
				logger.error(ncpo.getErrorText().replace('\n', ' '));
			}
			// The claimed letter goes back to the pool so later calls can use it.
			LocalDriveAllocator.getInstance().returnDrive(driveToRequest);
			return null;
		}
	}
	
	/**
	 * Case-insensitive match on the first two characters of each current root, e.g. "z:" matches
	 * root "Z:\".
	 */
	public static boolean isAttached(String localDrive) {

		Iterable<Path> roots = FileSystems.getDefault().getRootDirectories();
		for (Path p : roots) {
			String drive = p.toString().substring(0, 2);
			if (drive.compareToIgnoreCase(localDrive) == 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void detach(String localDrive) {
		String[] netCommand = {"net", "use", localDrive, "/delete", "/yes"};
		
		NetDeleteCommandParser cp = new NetDeleteCommandParser();
		ProcessObject po = ProcessUtility.executeProcess(netCommand, 0, cp);
		
		if (po.getRunStatus() != ProcessObject.RUNSTATUS_FAILED && po.getActualExitValue() == 0) {
			// do nothing - this is success
		}
		else {
			if (po instanceof NetDeleteCommandProcessObject) {
				NetDeleteCommandProcessObject ndpo = (NetDeleteCommandProcessObject) po;
				logger.error(ndpo.getErrorText().replace('\n', ' '));
			}
		}
		// Returned whatever the command result; getDrive re-checks the roots before handing it out
		// again.
		LocalDriveAllocator.getInstance().returnDrive(localDrive);
	}
	
	public static String mount(String path, String options, String userName, String password) {
		
		if (!WinProcessUtility.ping(path)) {
			logger.error("Host not reachable for: " + path);
			return null;
		}

		String driveToRequest = LocalDriveAllocator.getInstance().getDrive();
		if (driveToRequest == null) {
			logger.error("No free drive letters to use");
			return null;
		}
		
		// A 64-bit system is inferred from ProgramFiles(x86); sysnative then reaches the native
		// system folder, e.g. SystemRoot "C:\Windows" gives "C:\Windows\sysnative\mount.exe".
		boolean is64bit = System.getenv("ProgramFiles(x86)") != null;
		String cmdFileName = null;
		if (is64bit) {
			cmdFileName = System.getenv("SystemRoot") + File.separatorChar + "sysnative\\mount.exe";
		} else {
			cmdFileName = System.getenv("SystemRoot") + File.separatorChar + "system32\\mount.exe";
		}

		// Three fixed slots for program, path and letter; options add two for "-o" and the value,
		// a user name one, and a password one more, e.g. all given makes 7.
		int argCnt = 3;
		if (options != null && "".compareTo(options) != 0) {
			argCnt += 2;
		}
		if (userName != null && "".compareTo(userName) != 0) {
			argCnt++;
			if (password != null && "".compareTo(password) != 0) {
				argCnt++;
			}
		}
		String[] mountCommand = new String[argCnt];
		
		int idx = 0;
		mountCommand[idx++] = cmdFileName;
		if (options != null && "".compareTo(options) != 0) {
			mountCommand[idx++] = "-o";
			mountCommand[idx++] = options;
		}
		if (userName != null && "".compareTo(userName) != 0) {
			mountCommand[idx++] = "-u:" + userName;
			if (password != null && "".compareTo(password) != 0) {
				mountCommand[idx++] = "-p:" + PasswordUtility.decrypt(password);
			}
		}
		// Path and requested letter always come last, after any options and credentials.
		mountCommand[idx++] = path;
		mountCommand[idx] = driveToRequest;
		
		MountCommandParser cp = new MountCommandParser();
		ProcessObject po = ProcessUtility.executeProcess(mountCommand, 0, cp);

		if (po.getRunStatus() != ProcessObject.RUNSTATUS_FAILED && po.getActualExitValue() == 0) {
			MountCommandProcessObject mpo = (MountCommandProcessObject) po;
			
			// No fallback to the requested letter here, so a successful run whose output did not
			// start with a letter returns null.
			return mpo.getLocalDrive(); 
		}
		else {
			if (po instanceof MountCommandProcessObject) {
				MountCommandProcessObject mpo = (MountCommandProcessObject) po;
				logger.error(mpo.getErrorText().replace('\n', ' '));
			}
			LocalDriveAllocator.getInstance().returnDrive(driveToRequest);
			return null;
		}
	}
	
	/**
	 * Same root check as isAttached.
	 */
	public static boolean isMounted(String localDrive) {

		return isAttached(localDrive);
	}
	
	public static void umount(String localDrive) {
		boolean is64bit = System.getenv("ProgramFiles(x86)") != null;
		String cmdFileName = null;
		if (is64bit) {
			cmdFileName = System.getenv("SystemRoot") + File.separatorChar + "sysnative\\umount.exe";
		} else {
			cmdFileName = System.getenv("SystemRoot") + File.separatorChar + "system32\\umount.exe";
		}

		// The -f flag is passed on every unmount.
		String[] umountCommand = {cmdFileName, "-f", localDrive};
		
		UmountCommandParser cp = new UmountCommandParser();
		ProcessObject po = ProcessUtility.executeProcess(umountCommand, 0, cp);

		if (po.getRunStatus() != ProcessObject.RUNSTATUS_FAILED && po.getActualExitValue() == 0) {
			// do nothing - this is success
		}
		else {
			if (po instanceof UmountCommandProcessObject) {
				UmountCommandProcessObject upo = (UmountCommandProcessObject) po;
				logger.error(upo.getErrorText().replace('\n', ' '));
			}
		}
		// Returned to the pool whatever the command result.
		LocalDriveAllocator.getInstance().returnDrive(localDrive);
	}
}
