package com.talnetix.dom.replicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRArchiveServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.archiver.ArchiveTest;
import com.talnetix.dom.recorder.DspFeed;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Replication to the local replica disk through the archive service: start with a sync, new
 * recordings replicated as they are stored, sync, status and stop. The disk labelled TRVRARCHIVE
 * is the directory disks/TRVRARCHIVE of the working directory (stand-ins stubs/bin/mount and
 * diskList.sh).
 */
public class ReplicationTest {

	private static final int LINE = 2;

	private String key;
	private TRArchiveServiceRI archive;
	private TRDatabaseServiceRI db;

	@Test
	public void recordingsAreReplicatedToTheReplicaDisk() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "ReplicationTest").toString();
		archive = TRRemoteUtility.getArchiveService(rm.getIpAddress(), rm.getPortBase());
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());

		File disk = new File("disks/TRVRARCHIVE");
		assertTrue(disk.mkdirs());
		File replica = new File(disk, "trvr-archive");
		try {
			Recording first = record(number());

			// start, syncing what is already recorded
			final List<String> status = new CopyOnWriteArrayList<String>();
			Thread watcher = new Thread() {
				public void run() {
					try {
						while (true) {
							for (String s : archive.getReplicatorStatus(key)) {
								if (!status.contains(s)) {
									status.add(s);
								}
							}
							Thread.sleep(20);
						}
					} catch (Exception e) {
						// the test has ended
					}
				}
			};
			watcher.setDaemon(true);
			watcher.start();
			assertTrue(archive.startReplication(key, true));
			watcher.interrupt();
			assertTrue(status.toString(), status.contains(Messages.getString("ReplicatorMaintenanceDlg.Syncing")));
			assertTrue(new File(replica, ArchiveTest.relative(first)).isFile());
			assertEquals(1, ArchiveTest.listed(new File(replica, "archDB"), first.getRawFromCli()));

			// a new recording follows within the replication period (10 s)
			final Recording second = record(number());
			long end = System.currentTimeMillis() + 20000;
			while (!new File(replica, ArchiveTest.relative(second)).isFile() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(new File(replica, ArchiveTest.relative(second)).isFile());

			archive.syncReplica(key);
			assertEquals(1, ArchiveTest.listed(new File(replica, "archDB"), second.getRawFromCli()));
			assertTrue(archive.stopReplication(key, false, false));
			assertEquals(0, archive.getReplicatorStatus(key).length);
		} finally {
			Replicator.getInstance().shutdown();
			FileMgr.deleteDir(new File("disks"));
		}
	}

	private static String number() {
		return "6" + (System.currentTimeMillis() % 1000000000L);
	}

	private Recording record(String cli) throws Exception {
		return DspFeed.record(db, key, LINE, System.currentTimeMillis(), cli, DspFeed.frame(3), DspFeed.frame(4));
	}
}
