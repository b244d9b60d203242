package com.talnetix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TROperatorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.db.RecordingMetaData;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RemoteManagerSettings;

/**
 * What lies behind TRMaxAdminApp's once-off password: the test begins where checkPassword has
 * accepted the password, with the ADMIN key TRMaxAdminApp then makes, and runs the four jobs
 * through the recorder's operator service as TRMaxAdminApp's task runners do.
 * <p>
 * The jobs reset a whole recorder, so they run on a recorder server of their own: a second JVM
 * started with TRLanServer in a directory made here (RMI on 127.0.0.1, port base 7 above this
 * working directory's), with the network files it rewrites pointed into that directory and
 * without the scripts that remove the recording files of the machine.
 */
public class TRMaxAdminAppTest {

	private static final String HOST = "127.0.0.1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process server;

	@After
	public void stopServer() throws Exception {
		if (server == null)
			return;
		try {
			OutputStream console = server.getOutputStream();
			console.write("shutdown false\n".getBytes());
			console.flush();
		} catch (Exception e) {
			// the console is gone already
		}
		if (!server.waitFor(30, TimeUnit.SECONDS))
			server.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
	}

	@Test
	public void operatorJobsBehindThePassword() throws Exception {
		File dir = tmp.newFolder("recorder");
		int portBase = portBaseOfWorkingDir() + 7;
		File etc = prepareServerDir(dir, portBase);
		addRecordings(dir, 3);
		startServer(dir, etc);

		// TRMaxAdminApp.checkPassword: after the password matched, an ADMIN key for the admin tool
		String key = SecurityMgr.getInstance().generateKey(SecurityLevelType.ADMIN, "TRMaxAdminApp-test").toString();
		TROperatorServiceRI operator = TRRemoteUtility.getOperatorService(HOST, portBase);
		TRSystemServiceRI system = TRRemoteUtility.getSystemService(HOST, portBase);
		TRConfigurationServiceRI configuration = TRRemoteUtility.getConfigurationService(HOST, portBase);

		// Set model
		operator.setModel(3, key);
		assertEquals(3, configuration.getGeneralSettings(key).getModelType());
		try {
			operator.setModel(11, key);
			fail("model 11 accepted");
		} catch (RemoteException e) {
			// only 0 to 10
		}

		// Reset passwords
		GeneralSettings gs = configuration.getGeneralSettings(key);
		gs.setPassword("2468");
		gs.setAdminPassword("1357");
		configuration.setGeneralSettings(key, gs);
		assertEquals(SecurityLevelType.ADMIN.getType(), system.logon("1357", "admin").getSecurityLevel().getType());
		operator.resetPasswords(key);
		assertFalse(logsOn(system, "1357"));
		assertFalse(logsOn(system, "2468"));
		assertEquals(SecurityLevelType.ADMIN.getType(), system.logon("0000", "admin").getSecurityLevel().getType());
		assertEquals(SecurityLevelType.USER.getType(), system.logon("1111", "user").getSecurityLevel().getType());

		// Erase all calls
		assertEquals(3L, system.getSystemStatus(key).getNumberOfRecordings());
		operator.eraseAllRecordings(key);
		assertEquals(0L, system.getSystemStatus(key).getNumberOfRecordings());

		// Restore factory defaults: the recorder then moves its RMI services to the default address
		// (192.168.1.100, not this machine's) and port base, so the result is read from its
		// settings files. The test holds the default port base meanwhile: the recorder cannot make
		// its registry there and so binds nothing at that address.
		gs = configuration.getGeneralSettings(key);
		gs.setAdminPassword("9753");
		configuration.setGeneralSettings(key, gs);
		ServerSocket defaultPortBase = null;
		try {
			defaultPortBase = new ServerSocket(new RemoteManagerSettings().getPortBase());
		} catch (BindException e) {
			// held already, e.g. by the in-process recorder of other tests
		}
		try {
			operator.restoreFactoryDefaults(key);
		} finally {
			if (defaultPortBase != null)
				defaultPortBase.close();
		}
		RemoteManagerSettings rm = null;
		for (int i = 0; i < 300; i++) {
			rm = (RemoteManagerSettings) readSettings(dir, "RemoteManagerSettings");
			if (rm.getPortBase() != portBase)
				break;
			Thread.sleep(100);
		}
		assertEquals(10010, rm.getPortBase());
		assertEquals("192.168.1.100", rm.getIpAddress());
		GeneralSettings defaults = (GeneralSettings) readSettings(dir, "GeneralSettings");
		assertEquals("0000", defaults.getAdminPassword());
		assertEquals("the model is kept", 3, defaults.getModelType());
		String resolv = new String(Files.readAllBytes(new File(etc, "resolv.conf").toPath()), "UTF-8");
		assertFalse(resolv, resolv.contains("10.0.0.53"));
		String log = new String(Files.readAllBytes(new File(dir, "server.log").toPath()), "UTF-8");
		assertFalse("bound at the default address", log.contains("Binding: rmi://192.168.1.100"));
	}

	private static boolean logsOn(TRSystemServiceRI system, String pin) throws RemoteException {
		try {
			system.logon(pin, "admin");
			return true;
		} catch (com.talnetix.base.exception.SecurityException e) {
			return false;
		}
	}

	/** The RMI port base of the recorder of this working directory (10010 when it has none). */
	private static int portBaseOfWorkingDir() throws Exception {
		File f = new File("tmp/xml/RemoteManagerSettings.xml");
		if (!f.exists())
			return 10010;
		XMLDecoder d = new XMLDecoder(new FileInputStream(f));
		try {
			return ((RemoteManagerSettings) d.readObject()).getPortBase();
		} finally {
			d.close();
		}
	}

	/**
	 * Copies this working directory's files, except the scripts, and sets the RMI address.
	 * @return the directory of the network files the recorder reads and rewrites
	 */
	private static File prepareServerDir(File dir, int portBase) throws Exception {
		for (File f : new File(".").listFiles()) {
			if (f.isFile() && !f.getName().endsWith(".sh"))
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		File xml = new File(dir, "tmp/xml");
		xml.mkdirs();
		RemoteManagerSettings rm = new RemoteManagerSettings();
		rm.setIpAddress(HOST);
		rm.setPortBase(portBase);
		XMLEncoder e = new XMLEncoder(new FileOutputStream(new File(xml, "RemoteManagerSettings.xml")));
		e.writeObject(rm);
		e.close();

		File etc = new File(dir, "etc");
		etc.mkdirs();
		FileWriter w = new FileWriter(new File(etc, "resolv.conf"));
		w.write("search example.test\nnameserver 10.0.0.53\n");
		w.close();
		w = new FileWriter(new File(etc, "network"));
		w.write("NETWORKING=yes\nHOSTNAME=tr-test\n");
		w.close();
		return etc;
	}

	/** Puts recordings into the recorder's database, db/SystemDB under the directory. */
	private static void addRecordings(File dir, int count) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("javax.persistence.jdbc.url", "jdbc:h2:" + new File(dir, "db/SystemDB").getAbsolutePath());
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("SystemDB", props);
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		for (int i = 0; i < count; i++) {
			Recording recording = new Recording("1", (short) 1, new Date(1700000000000L + i * 60000L));
			recording.setFileName("call" + i + ".trc");
			recording.setCallLength(30000L);
			em.persist(new RecordingMetaData(recording));
		}
		em.getTransaction().commit();
		em.close();
		emf.close();
	}

	private void startServer(File dir, File etc) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> cmd = new ArrayList<String>();
		cmd.add(java);
		cmd.add("-Djava.security.policy=server.policy");
		cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		cmd.add("-Ddns.config=" + new File(etc, "resolv.conf").getAbsolutePath());
		cmd.add("-Dnetwork.config=" + new File(etc, "network").getAbsolutePath());
		cmd.add("-Dethernet.config=" + new File(etc, "ifcfg-").getAbsolutePath());
		cmd.add("-Dethernet.route=" + new File(etc, "route-").getAbsolutePath());
		cmd.add("-Dethernet.rule=" + new File(etc, "rule-").getAbsolutePath());
		cmd.add("-Dntp.config=" + new File(etc, "ntp.conf").getAbsolutePath());
		cmd.add("-Dclock.config=" + new File(etc, "clock").getAbsolutePath());
		cmd.add("-Dcredentials.config=" + new File(etc, "smbcredentials").getAbsolutePath());
		cmd.add("-Dfstab.config=" + new File(etc, "fstab").getAbsolutePath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("com.talnetix.app.server.TRLanServer");
		server = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "server.log")).start();

		String key = SecurityMgr.getInstance().generateKey(SecurityLevelType.ADMIN, "TRMaxAdminApp-test").toString();
		int portBase = ((RemoteManagerSettings) readSettings(dir, "RemoteManagerSettings")).getPortBase();
		for (int i = 0; i < 240; i++) {
			assertTrue("the recorder server ended", server.isAlive());
			try {
				if (!TRRemoteUtility.getSystemService(HOST, portBase).getSystemStatus(key).isStartupInProgress())
					return;
			} catch (Exception e) {
				// not bound yet
			}
			Thread.sleep(500);
		}
		fail("the recorder server did not start");
	}

	private static Object readSettings(File dir, String name) throws Exception {
		XMLDecoder d = new XMLDecoder(new FileInputStream(new File(dir, "tmp/xml/" + name + ".xml")));
		try {
			return d.readObject();
		} finally {
			d.close();
		}
	}
}
