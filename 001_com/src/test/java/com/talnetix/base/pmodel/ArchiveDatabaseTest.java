package com.talnetix.base.pmodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.tech.util.FileMgr;

/**
 * An archive database is created, a recording added to it and found again by a search, the way
 * the archivers (NetworkArchiver, LocalDiskReplica) fill it and Searcher reads it.
 */
public class ArchiveDatabaseTest {

	@Test
	public void recordingAddedToArchiveIsFound() throws Exception {
		File dbFile = new File(FileMgr.getFullTempPath("ArchiveDatabaseTest.db"));
		dbFile.delete();
		String dbName = dbFile.getPath();

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2002, Calendar.MARCH, 4, 5, 6, 7);
		Date start = c.getTime();
		Recording r = new Recording("13", (short) 2, start);
		r.setFileName("/var/calls/2002/03/04/it's.trc");
		r.setCallDirection(CallDirection.IN.getType());
		r.setToExtension("4711");
		r.setNotes("a note");
		r.setCallLength(61000);
		try {
			// archiving: a new file gets the recording table
			DBase db = DBManager.getDB(dbName);
			RecordingTable table = db.getRecordingTable();
			StringBuffer sql = new StringBuffer();
			table.addBeginTransactionSQL(sql);
			table.addInsertSQL(r, sql);
			table.addEndTransactionSQL(sql);
			db.executeQuerySync("Archiver", sql.toString());
			DBManager.closeDB(dbName);

			// searching the archive
			SearchCriteria sc = new SearchCriteria();
			sc.setDateTimeRange(false, true, "2002.03.04", "2002.03.04", false, null, null);
			sc.setExtension(true, "4711");
			db = DBManager.getDB(dbName);
			assertEquals(1, db.getRecordingTable().getSearchRangeResult("LOCAL_USER", sc).getCount());
			ArrayList found = db.getRecordingTable().getMatchingRecordings("LOCAL_USER", sc);
			assertEquals(1, found.size());
			Recording f = (Recording) found.get(0);
			assertEquals(start, f.getStartDateTime());
			assertEquals(2, f.getChannelNumber());
			assertEquals("/var/calls/2002/03/04/it's.trc", f.getFileName());
			assertEquals("a note", f.getNotes());
			assertEquals(61000, f.getCallLength());

			sc.setExtension(true, "4712");
			assertEquals(0, db.getRecordingTable().getMatchingRecordings("LOCAL_USER", sc).size());
		} finally {
			DBManager.closeDB(dbName);
			dbFile.delete();
		}
	}

	@Test
	public void legacyArchiveIsFoundByExtensionAndChannel() throws Exception {
		File dbFile = new File(FileMgr.getFullTempPath("LegacyArchiveDatabaseTest.db"));
		dbFile.delete();
		String dbName = dbFile.getPath();
		// an archive of the old layout, its channels counted from 0: this is channel 5
		SQLite.Database legacy = new SQLite.Database();
		legacy.open(dbName, 420);
		legacy.exec("CREATE TABLE Recording (pKey INTEGER PRIMARY KEY, startDate, startTime, channelNumber);"
				+ " INSERT INTO Recording VALUES (1, '2002-03-04', '05:06:07', 4);", null);
		legacy.close();
		try {
			RecordingTable table = DBManager.getDB(dbName).getRecordingTable();
			SearchCriteria sc = new SearchCriteria();
			sc.setExtension(true, "5");
			assertEquals(1, table.getSearchRangeResult("LOCAL_USER", sc).getCount());
			sc.setExtension(false, null);
			sc.setChannel(true, 5);
			assertEquals(1, table.getMatchingRecordingsCount("LOCAL_USER", sc));
		} finally {
			DBManager.closeDB(dbName);
			dbFile.delete();
		}
	}

	@Test
	public void unarchivedRecordingsFitTheGivenMegabytes() throws Exception {
		File dbFile = new File(FileMgr.getFullTempPath("UnarchivedArchiveDatabaseTest.db"));
		dbFile.delete();
		String dbName = dbFile.getPath();
		File[] calls = new File[3];
		try {
			DBase db = DBManager.getDB(dbName);
			RecordingTable table = db.getRecordingTable();
			StringBuffer sql = new StringBuffer();
			table.addBeginTransactionSQL(sql);
			for (int i = 0; i < calls.length; i++) {
				// three calls of 400,000 bytes each: 1.2 MB together
				calls[i] = new File(FileMgr.getFullTempPath("UnarchivedCall" + i + ".trc"));
				Files.write(calls[i].toPath(), new byte[400000]);
				Recording r = new Recording("2" + i, (short) 1, new Date(1000000000000L + i * 60000L));
				r.setFileName(calls[i].getPath());
				table.addInsertSQL(r, sql);
			}
			table.addEndTransactionSQL(sql);
			db.executeQuerySync("Archiver", sql.toString());
			// one megabyte holds the two oldest
			ArrayList fit = table.getUnarchivedRecordings("LOCAL_USER", 1);
			assertEquals(2, fit.size());
			assertEquals(calls[0].getPath(), ((Recording) fit.get(0)).getFileName());
		} finally {
			DBManager.closeDB(dbName);
			dbFile.delete();
			for (File f : calls) {
				if (f != null) {
					f.delete();
				}
			}
		}
	}
}
