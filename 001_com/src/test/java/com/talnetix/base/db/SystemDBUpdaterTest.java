package com.talnetix.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talnetix.app.bom.Recording;

/**
 * Makes a system DB with rows from before the 10.6.0 update (no emergency, broadcast and multicast
 * flags) and from before the 10.13.0 update (no end time), and runs SystemDBUpdater on it the way
 * a user does: "java com.talnetix.base.db.SystemDBUpdater" in the directory that holds ./db.
 */
public class SystemDBUpdaterTest {

	private static final int FLAGLESS_ROWS = 150;
	private static final int ENDLESS_ROWS = 120;
	private static final long CALL_LENGTH = 42000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void migratesAnOldSystemDb() throws Exception {
		File dir = tmp.newFolder("updater");

		EntityManagerFactory emf = open(dir);
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		for (int i = 0; i < FLAGLESS_ROWS + ENDLESS_ROWS; i++) {
			Recording recording = new Recording("1", (short) 1, new Date(1700000000000L + i * 60000L));
			recording.setFileName("call" + i + ".trc");
			recording.setCallLength(CALL_LENGTH);
			RecordingMetaData rmd = new RecordingMetaData(recording);
			if (i < FLAGLESS_ROWS) {
				rmd.setEmergency(null);
				rmd.setBroadcast(null);
				rmd.setMulticast(null);
			}
			em.persist(rmd);
		}
		em.getTransaction().commit();
		// Before 10.13.0 the end columns did not exist: they are left empty in the rows that have the flags.
		em.getTransaction().begin();
		for (String column : new String[] {"endDateTime", "endDate", "endTime"})
			em.createNativeQuery("ALTER TABLE RecordingMetaData ALTER COLUMN " + column + " SET NULL").executeUpdate();
		int endless = em.createNativeQuery(
				"UPDATE RecordingMetaData SET endDateTime = NULL, endDate = NULL, endTime = NULL WHERE multicast IS NOT NULL")
				.executeUpdate();
		em.getTransaction().commit();
		em.close();
		emf.close();
		assertEquals(ENDLESS_ROWS, endless);

		File log = new File(dir, "updater.log");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process updater = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.talnetix.base.db.SystemDBUpdater").directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue("updater did not end", updater.waitFor(180, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertEquals(output, 0, updater.exitValue());
		assertTrue(output, output.contains("Records to update: " + FLAGLESS_ROWS));
		assertTrue(output, output.contains("Update for 10.6.0 done"));
		assertTrue(output, output.contains("Records to update: " + ENDLESS_ROWS));
		assertTrue(output, output.contains("Update for 10.13.0 done"));

		emf = open(dir);
		em = emf.createEntityManager();
		try {
			assertEquals(0L, em.createQuery("SELECT COUNT(r) FROM RecordingMetaData r WHERE r.multicast IS NULL"
					+ " OR r.emergency IS NULL OR r.broadcast IS NULL OR r.endDateTime IS NULL").getSingleResult());
			List<RecordingMetaData> all = em.createQuery("SELECT r FROM RecordingMetaData r", RecordingMetaData.class)
					.getResultList();
			assertEquals(FLAGLESS_ROWS + ENDLESS_ROWS, all.size());
			for (RecordingMetaData rmd : all) {
				assertEquals(rmd.getStartDateTime().getTime() + CALL_LENGTH, rmd.getEndDateTime().getTime());
				assertEquals(Boolean.FALSE, rmd.getMulticast());
			}
		} finally {
			em.close();
			emf.close();
		}
	}

	/** The SystemDB persistence unit on the H2 file db/SystemDB under the directory. */
	private static EntityManagerFactory open(File dir) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("javax.persistence.jdbc.url", "jdbc:h2:" + new File(dir, "db/SystemDB").getAbsolutePath());
		return Persistence.createEntityManagerFactory("SystemDB", props);
	}
}
