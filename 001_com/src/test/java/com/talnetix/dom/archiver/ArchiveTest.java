package com.talnetix.dom.archiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRArchiveServiceRI;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.recorder.DspFeed;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manual archives started through the archive service, to the USB stick and to a disc, and the
 * automatic archive. The stick and the disc are directories (stand-ins in stubs/bin: mount,
 * getMediaInfo.sh, burnDVD.sh, cd-lock, cd-unlock); the archived recordings carry the archived
 * mark and the archive's database (archDB) lists them.
 */
public class ArchiveTest {

	private static final int LINE = 1;

	private static String key;
	private static TRArchiveServiceRI archive;
	private static TRDatabaseServiceRI db;
	private static TRConfigurationServiceRI config;

	@BeforeClass
	public static void logon() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "ArchiveTest").toString();
		archive = TRRemoteUtility.getArchiveService(rm.getIpAddress(), rm.getPortBase());
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());
		// the archiver's work directory, which the installation makes
		new File("/var/archiver").mkdirs();
	}

	@Test
	public void usbArchiveMarksRecordingsAndListsThemInItsDatabase() throws Exception {
		String cli = number();
		Recording r = record(cli);
		File stick = new File(SystemInfo.USB_MOUNT_POINT);
		boolean plugged = stick.mkdirs();
		try {
			assertTrue(archive.startArchive(key, ArchiveCallsType.UNARCHIVED_CALLS, ArchiveDeviceType.USB, false, true, null));
			assertEquals(Messages.getString("TRArchiveServiceImpl.ArchiveComplete"), archive.getArchiveStatus(key));
			assertTrue(find(cli).isArchived());
			File dir = new File(stick, "trvr-archive");
			assertTrue(new File(dir, relative(r)).isFile());
			assertEquals(1, listed(new File(dir, "archDB"), cli));
		} finally {
			if (plugged) {
				FileMgr.deleteDir(stick);
			}
		}
	}

	@Test
	public void usbArchiveIsCancelled() throws Exception {
		record(number());
		File stick = new File(SystemInfo.USB_MOUNT_POINT);
		boolean plugged = stick.mkdirs();
		try {
			final String retrieving = Messages.getString("UsbArchiver.Retrieving_DB");
			List<String> seen = watch(new Runnable() {
				public void run() {
					try {
						while (!retrieving.equals(archive.getArchiveStatus(key))) {
							Thread.sleep(50);
						}
						archive.cancelArchive(key);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			archive.startArchive(key, ArchiveCallsType.ALL_CALLS, ArchiveDeviceType.USB, false, false, null);
			assertEquals(Messages.getString("TRArchiveServiceImpl.Cancelled"), archive.getArchiveStatus(key));
			String none = StringUtils.printf(Messages.getString("UsbArchiver.Archived_%d_calls"), 0);
			assertTrue(seen.toString(), seen.contains(none));
		} finally {
			if (plugged) {
				FileMgr.deleteDir(stick);
			}
		}
	}

	@Test
	public void discArchiveAsksForTheDiscThenBurnsIt() throws Exception {
		String cli = number();
		Recording r = record(cli);
		File disc = new File(SystemInfo.DVD_MOUNT_POINT);
		assertFalse("no disc in the drive at the start", disc.exists());
		try {
			// no disc: the service is told to insert one, and cancels
			List<String> seen = watch(null);
			archive.startArchive(key, ArchiveCallsType.UNARCHIVED_CALLS, ArchiveDeviceType.CD, false, true, null);
			String insert = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.InsertDisc"), Messages.getString("MediaArchiver.No_CD_in_Drive_9"));
			assertTrue(seen.toString(), seen.contains(insert));
			assertEquals(Messages.getString("TRArchiveServiceImpl.Cancelled"), archive.getArchiveStatus(key));
			assertFalse(find(cli).isArchived());

			// a disc in the drive: the image is burnt onto it
			assertTrue(disc.mkdirs());
			assertTrue(archive.startArchive(key, ArchiveCallsType.UNARCHIVED_CALLS, ArchiveDeviceType.CD, false, true, null));
			assertEquals(Messages.getString("TRArchiveServiceImpl.ArchiveComplete"), archive.getArchiveStatus(key));
			assertTrue(find(cli).isArchived());
			assertTrue(new File(disc, relative(r)).isFile());
			assertEquals(1, listed(new File(disc, "archDB"), cli));
		} finally {
			FileMgr.deleteDir(disc);
		}
	}

	@Test
	public void automaticArchiveRunsWhenDueAndIsRescheduled() throws Exception {
		String cli = number();
		record(cli);
		AutoArchiveSettings before = config.getAutoArchiveSettings(key);
		AutoArchiveSettings due = config.getAutoArchiveSettings(key);
		due.setEnableAutoArchive(true);
		due.setDeviceType(ArchiveDeviceType.USB.getType());
		due.setArchivePeriodType(ArchivePeriodType.DAYS.getType());
		due.setAutoArchivePeriod(1);
		due.setNextAutoArchive(new Date());
		File stick = new File(SystemInfo.USB_MOUNT_POINT);
		boolean plugged = stick.mkdirs();
		try {
			config.setAutoArchiveSettings(key, due);
			// in the place of the end-of-day timer
			AutoArchiver.getInstance().handleTimeout();
			assertTrue(find(cli).isArchived());
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE, 1);
			SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
			assertEquals(day.format(tomorrow.getTime()), day.format(config.getAutoArchiveSettings(key).getNextAutoArchive()));
		} finally {
			config.setAutoArchiveSettings(key, before);
			if (plugged) {
				FileMgr.deleteDir(stick);
			}
		}
	}

	@Test
	public void archiveThatThrowsIsReportedAsFailed() throws Exception {
		record(number());
		AutoArchiveSettings before = config.getAutoArchiveSettings(key);
		AutoArchiveSettings due = config.getAutoArchiveSettings(key);
		due.setEnableAutoArchive(true);
		due.setDeviceType(ArchiveDeviceType.USB.getType());
		due.setNextAutoArchive(new Date());
		File stick = new File(SystemInfo.USB_MOUNT_POINT);
		boolean plugged = stick.mkdirs();
		// a file where the USB archiver's work directory goes: clearing it throws
		File work = new File("/var/archiver/usb");
		FileMgr.deleteDir(work);
		assertTrue(work.createNewFile());
		final List<String> outcome = new CopyOnWriteArrayList<String>();
		AutoArchiver.getInstance().addAutoArchiveListener(new AutoArchiveListener() {
			public void autoArchiveStarted() {
			}

			public void autoArchiveCompleted(boolean moreToArchive) {
				outcome.add("completed");
			}

			public void autoArchiveFailed(String reason) {
				outcome.add("failed");
			}

			public void autoArchiveStatus(String status) {
			}
		});
		try {
			config.setAutoArchiveSettings(key, due);
			AutoArchiver.getInstance().handleTimeout();
			assertEquals(Arrays.asList("failed"), outcome);
			// so is a manual one started from a remote client
			assertFalse(archive.startArchive(key, ArchiveCallsType.UNARCHIVED_CALLS, ArchiveDeviceType.USB, false, true, null));
		} finally {
			AutoArchiver.getInstance().addAutoArchiveListener(null);
			work.delete();
			config.setAutoArchiveSettings(key, before);
			if (plugged) {
				FileMgr.deleteDir(stick);
			}
		}
	}

	/** A caller number no other recording has. */
	private static String number() {
		return "7" + (System.currentTimeMillis() % 1000000000L);
	}

	/** A call on the line from the number, as the DSP board reports it, once stored. */
	private static Recording record(String cli) throws Exception {
		return DspFeed.record(db, key, LINE, System.currentTimeMillis(), cli, DspFeed.frame(1), DspFeed.frame(2));
	}

	private static Recording find(String cli) throws Exception {
		return (Recording) db.getMatchingRecordings(key, byNumber(cli)).get(0);
	}

	private static SearchCriteria byNumber(String cli) {
		SearchCriteria sc = new SearchCriteria(10);
		sc.setNumber(true, cli);
		return sc;
	}

	/** The path of the recording's file in an archive. */
	public static String relative(Recording r) {
		return r.getFileName().replaceFirst("/var/calls/", "");
	}

	/** How many recordings from the number the archive database lists, as the archive search reads it. */
	public static int listed(File archDB, String cli) throws Exception {
		String name = archDB.getPath();
		try {
			ArrayList found = DBManager.getDB(name).getRecordingTable().getMatchingRecordings("LOCAL_USER", byNumber(cli));
			return found.size();
		} finally {
			DBManager.closeDB(name);
		}
	}

	/** Collects the archive status texts while an archive runs; runs the action beside it. */
	private static List<String> watch(final Runnable action) {
		final List<String> seen = new CopyOnWriteArrayList<String>();
		Thread t = new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + 120000;
				try {
					while (System.currentTimeMillis() < end) {
						String s = archive.getArchiveStatus(key);
						if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) {
							seen.add(s);
						}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					// the test has ended
				}
			}
		};
		t.setDaemon(true);
		t.start();
		if (action != null) {
			Thread a = new Thread(action);
			a.setDaemon(true);
			a.start();
		}
		return seen;
	}
}
