package com.talnetix.app.remote;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SCP file transfer to and from a recorder over SSH (JSch). The log-on is by
 * public key: the user's identities in ~/.ssh are offered, no password is
 * asked for. A connection whose key is refused stays open but is not
 * authorized.
 */
public class TRScpConnection {

	private static final int SSH_PORT = 22;

	private static final String[] IDENTITY_FILES = { "id_ed25519", "id_ecdsa", "id_rsa", "id_dsa" };

	private Session session;

	private boolean authorized;

	/**
	 * Connects to the SSH server on host and logs on as user with the local
	 * key files.
	 * 
	 * @throws IOException
	 *             if the host cannot be reached
	 */
	public TRScpConnection(String host, String user) throws IOException {
		JSch jsch = new JSch();
		File sshDir = new File(System.getProperty("user.home"), ".ssh");
		try {
			for (int i = 0; i < IDENTITY_FILES.length; i++) {
				File key = new File(sshDir, IDENTITY_FILES[i]);
				if (key.isFile())
					jsch.addIdentity(key.getAbsolutePath());
			}
			File knownHosts = new File(sshDir, "known_hosts");
			if (knownHosts.isFile())
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			session = jsch.getSession(user, host, SSH_PORT);
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
		// A host listed in known_hosts must show the key listed there; a host not listed yet is
		// accepted, and added to an existing known_hosts, as on a first ssh to it.
		HostKey[] knownKeys = jsch.getHostKeyRepository().getHostKey(host, null);
		session.setConfig("StrictHostKeyChecking", knownKeys != null && knownKeys.length > 0 ? "yes" : "no");
		session.setConfig("PreferredAuthentications", "publickey");
		try {
			session.connect();
			authorized = true;
		} catch (JSchException e) {
			// "Auth fail" / "Auth cancel": the server refused the key
			String msg = e.getMessage();
			if (msg == null || !msg.startsWith("Auth "))
				throw new IOException("Cannot connect to " + host + ": " + e.getMessage(), e);
			authorized = false;
		}
	}

	/**
	 * @return true if the key log-on succeeded
	 */
	public boolean isAuthorized() {
		return authorized;
	}

	/**
	 * Copies a local file into a remote directory, keeping its name.
	 */
	public void putLocalFile(String localFile, String remoteTargetDirectory, String mode) throws IOException {
		put(new File(localFile), remoteTargetDirectory, mode);
	}

	/**
	 * Copies a local file to the given remote file name.
	 */
	public void putAsLocalFile(String localFile, String remoteFile, String mode) throws IOException {
		put(new File(localFile), remoteFile, mode);
	}

	/**
	 * Copies a remote file into a local directory, keeping its name.
	 */
	public void getRemoteFile(String remoteFile, String localTargetDirectory) throws IOException {
		get(remoteFile, new File(localTargetDirectory), true);
	}

	/**
	 * Copies a remote file to the given local file name.
	 */
	public void getAsRemoteFile(String remoteFile, String localFile) throws IOException {
		get(remoteFile, new File(localFile), false);
	}

	/**
	 * Closes the SSH connection.
	 */
	public void close() {
		if (session != null)
			session.disconnect();
	}

	private ChannelExec openScp(String command) throws IOException {
		checkAuthorized();
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			return channel;
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private void connect(ChannelExec channel) throws IOException {
		try {
			channel.connect();
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Sends one file with "scp -t": target is a directory or the new file
	 * name.
	 */
	private void put(File localFile, String target, String mode) throws IOException {
		long size = localFile.length();
		if (!localFile.isFile())
			throw new IOException("No such local file: " + localFile.getPath());
		ChannelExec channel = openScp("scp -t " + target);
		try {
			OutputStream out = new BufferedOutputStream(channel.getOutputStream());
			InputStream in = new BufferedInputStream(channel.getInputStream());
			connect(channel);
			checkAck(in);

			String header = "C" + mode + " " + size + " " + localFile.getName() + "\n";
			out.write(header.getBytes("UTF-8"));
			out.flush();
			checkAck(in);

			FileInputStream fis = new FileInputStream(localFile);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = fis.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				fis.close();
			}
			out.write(0);
			out.flush();
			checkAck(in);
			out.close();
		} finally {
			channel.disconnect();
		}
	}

	/**
	 * Fetches one file with "scp -f"; the local name is taken from the server
	 * when target is a directory.
	 */
	private void get(String remoteFile, File target, boolean targetIsDirectory) throws IOException {
		ChannelExec channel = openScp("scp -f " + remoteFile);
		try {
			OutputStream out = channel.getOutputStream();
			InputStream in = new BufferedInputStream(channel.getInputStream());
			connect(channel);
			out.write(0);
			out.flush();

			int c = in.read();
			if (c != 'C') {
				if (c == 1 || c == 2)
					throw new IOException("Remote scp error: " + readLine(in));
				throw new IOException("Unexpected scp response for " + remoteFile);
			}
			String header = readLine(in);
			// "0644 <size> <name>"
			String[] parts = header.split(" ", 3);
			if (parts.length != 3)
				throw new IOException("Malformed scp header: " + header);
			long size = Long.parseLong(parts[1]);
			String name = new File(parts[2]).getName();
			if (targetIsDirectory && (name.length() == 0 || name.equals(".") || name.equals("..")))
				throw new IOException("Invalid file name in scp header: " + header);
			File localFile = targetIsDirectory ? new File(target, name) : target;

			out.write(0);
			out.flush();

			FileOutputStream fos = new FileOutputStream(localFile);
			try {
				byte[] buf = new byte[8192];
				while (size > 0) {
					int len = in.read(buf, 0, (int) Math.min(buf.length, size));
					if (len < 0)
						throw new IOException("Connection closed while reading " + remoteFile);
					fos.write(buf, 0, len);
					size -= len;
				}
			} finally {
				fos.close();
			}
			checkAck(in);
			out.write(0);
			out.flush();
		} finally {
			channel.disconnect();
		}
	}

	private void checkAuthorized() throws IOException {
		if (!authorized)
			throw new IOException("Not authorized");
	}

	/**
	 * Reads the one-byte scp reply: 0 is ok, 1 and 2 are followed by an error
	 * message line.
	 */
	private static void checkAck(InputStream in) throws IOException {
		int b = in.read();
		if (b == 0)
			return;
		if (b == -1)
			throw new IOException("Remote scp closed the connection");
		if (b == 1 || b == 2)
			throw new IOException("Remote scp error: " + readLine(in));
		throw new IOException("Unexpected scp reply: " + b);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			line.write(b);
		return line.toString("UTF-8");
	}
}
