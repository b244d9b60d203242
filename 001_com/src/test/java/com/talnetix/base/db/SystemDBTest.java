package com.talnetix.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.search.SearchCriteria;

/**
 * The system DB stores a recording's metadata the way the recorder does and the recording service
 * finds it again by a search. The DB may already be open (a server started in this JVM); it is
 * left open, and only the rows added here are removed.
 */
public class SystemDBTest {

	@Test
	public void storedRecordingIsFoundBySearch() {
		SystemDB db = SystemDB.getInstance();
		if (!db.isOpen()) {
			db.open();
		}
		RecordingMetaDataDAO dao = new RecordingMetaDataDAO(db);

		// a day no other recording of the working directory falls on
		Date start = getDate(6);
		Recording r = new Recording("13", (short) 7, start);
		r.setFileName("/var/calls/2001/02/03/SystemDBTest.trc");
		r.setCallDirection(CallDirection.IN.getType());
		r.setToExtension("4711");
		r.setRawFromCli("0123456789");
		r.setCallLength(90000);
		dao.persist(r);
		Recording later = new Recording("13", (short) 7, getDate(8));
		later.setFileName("/var/calls/2001/02/03/SystemDBTest2.trc");
		later.setToExtension("4711");
		dao.persist(later);

		SearchCriteria sc = new SearchCriteria();
		sc.setDateTimeRange(false, true, "2001.02.03", "2001.02.03", false, null, null);
		sc.setExtension(true, "4711");
		List<Recording> found = RecordingService.getInstance().find(sc);
		try {
			assertEquals(2, found.size());
			// newest first
			Recording f = found.get(1);
			assertEquals(start, f.getStartDateTime());
			assertEquals(7, f.getChannelNumber());
			assertEquals("/var/calls/2001/02/03/SystemDBTest.trc", f.getFileName());
			assertEquals("0123456789", f.getRawFromCli());
			assertEquals(90000, f.getCallLength());

			// a criterion the recordings do not meet keeps them out
			sc.setChannel(true, 8);
			assertTrue(RecordingService.getInstance().find(sc).isEmpty());

			// paging one recording at a time: back from the later one reaches the first, forward
			// from before the first gives the first, not the one after it
			SearchCriteria page = new SearchCriteria(1);
			page.setExtension(true, "4711");
			page.setFollowOnQuery("2001-02-03", "04:05:08", (short) 7, true);
			assertEquals(start, ((Recording) RecordingService.getInstance().find(page).get(0)).getStartDateTime());
			page.setFollowOnQuery("2001-02-03", "04:05:05", (short) 7, false);
			assertEquals(start, ((Recording) RecordingService.getInstance().find(page).get(0)).getStartDateTime());
		} finally {
			for (Recording f : found) {
				dao.delete(f.getDbKey());
			}
		}
	}

	private static Date getDate(int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2001, Calendar.FEBRUARY, 3, 4, 5, second);
		return c.getTime();
	}
}
