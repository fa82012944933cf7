/*
 * Checks TimeUtils' date helpers. They turn two H:mm strings into start and end dates, find the
 * next date whose weekday is listed in a digit string, and format a millisecond duration.
 */
package com.daldero.common.time;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class TimeUtilsTest {

	@Test
	public void timeRangeWrapsPastMidnightAndEndedRangeMovesToTomorrow() {
		// An end earlier than the start wraps to the next day, so 22:00 to 6:00 spans 8 hours and
		// still starts today.
		Date[] night = TimeUtils.getTimeRange("22:00", "6:00");
		assertEquals(8 * 3600000, night[1].getTime() - night[0].getTime());
		assertEquals(TimeUtils.formatDate(new Date(), "yyyyMMdd"), TimeUtils.formatDate(night[0], "yyyyMMdd"));
		long now = System.currentTimeMillis();
		// A range that has already ended today is moved to tomorrow, so its end lies after the
		// current time.
		Date[] early = TimeUtils.getTimeRange("0:00", "0:01");
		assertEquals(60000, early[1].getTime() - early[0].getTime());
		assertTrue(early[1].getTime() > now - 1000);
		Date[] same = TimeUtils.getTimeRange("7:00", "7:00");
		// Equal start and end times give a span of 59 seconds rather than zero.
		assertEquals(59000, same[1].getTime() - same[0].getTime());
	}

	@Test
	public void nextMatchingDateIsTheNextListedWeekdayAtTheGivenTime() {
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DATE, 3);
		Date next = TimeUtils.findNextMatchingDate(target.getTime(), "" + target.get(Calendar.DAY_OF_WEEK));
		assertEquals(TimeUtils.formatDate(target.getTime(), "yyyyMMdd HH:mm"), TimeUtils.formatDate(next, "yyyyMMdd HH:mm"));
		// Invalid day strings give null: the digits 8 and 9, a letter, or eight digits that repeat
		// a day.
		assertNull(TimeUtils.findNextMatchingDate(new Date(), "89"));
		assertNull(TimeUtils.findNextMatchingDate(new Date(), "1a"));
		assertNull(TimeUtils.findNextMatchingDate(new Date(), "12345671"));
	}

	@Test
	public void durationListsOnlyNonZeroUnits() {
		// 90061000 ms is 1 day, 1 hour, 1 minute and 1 second. Zero units are left out, so 3600000
		// gives "1h " with its trailing space, and a negative duration shows "-".
		assertEquals("1d 1h 1m 1s", TimeUtils.formatDuration(90061000));
		assertEquals("1h ", TimeUtils.formatDuration(3600000));
		assertEquals("-", TimeUtils.formatDuration(-1));
	}
}
