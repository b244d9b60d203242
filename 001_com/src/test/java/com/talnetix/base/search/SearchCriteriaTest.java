package com.talnetix.base.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The query text the criteria give the recording databases.
 */
public class SearchCriteriaTest {

	@Test
	public void dateAndExtensionGiveTheSqlQuery() {
		SearchCriteria sc = new SearchCriteria(50);
		sc.setDateTimeRange(false, true, "2001.02.03", "2001.02.04", false, null, null);
		// a quote in a value stays inside its literal
		sc.setExtension(true, "47'11");

		assertEquals("SELECT * FROM Recording WHERE startDate >= '2001-02-03' AND startDate <= '2001-02-04'"
				+ " AND (toExtension = '47''11' OR fromExtension = '47''11')"
				+ " ORDER BY startDate DESC, startTime DESC, channelNumber DESC LIMIT 50;", sc.getSQLQuery(false));
		// old archives know the extension only as the channel number counted from 0
		sc.setExtension(true, "5");
		assertEquals(" WHERE startDate >= '2001-02-03' AND startDate <= '2001-02-04' AND channelNumber = 4",
				sc.getSQLWhereClause(true));
		// and so does a channel searched for
		sc.setExtension(false, null);
		sc.setChannel(true, 5);
		assertEquals(" WHERE startDate >= '2001-02-03' AND startDate <= '2001-02-04' AND channelNumber = 4",
				sc.getSQLWhereClause(true));
	}

	@Test
	public void channelTaggedAndFollowOnGiveTheJpqlQuery() {
		SearchCriteria sc = new SearchCriteria(10);
		sc.setChannel(true, 3);
		sc.setTagged(true, "1");
		sc.setFollowOnQuery("2001.02.03", "04:05:06", (short) 7, true);

		assertEquals("SELECT r FROM RecordingMetaData AS r WHERE r.channelNumber = 3 AND r.tagged = true"
				+ " AND (r.startDate < cast('2001-02-03' as date)"
				+ " OR (r.startDate = cast('2001-02-03' as date) AND r.startTime < cast('04:05:06' as time))"
				+ " OR (r.startDate = cast('2001-02-03' as date) AND r.startTime = cast('04:05:06' as time) AND r.channelNumber < 7))"
				+ " ORDER BY r.startDate DESC, r.startTime DESC, r.channelNumber DESC", sc.getJPQLQuery());
	}
}
