/*
 * Checks VeDate's parsing and formatting round trips, its elapsed-time text and its day counts,
 * along with ConstellationProphet's sign, position and range lookups. Checks near the present
 * build their dates from getNow or getExpectDateBySeconds, so they hold on any day the tests run.
 */
package com.cydalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class VeDateTest {

	@Test
	public void textParsesBackToTheSameDate() {
		assertEquals("2012-05-01", VeDate.getDay(VeDate.strToDate("2012-05-01")));
		assertEquals("2012-05-01 10:20:30", VeDate.getYYMMDDHHMMSS(VeDate.StrToDateTime("2012-05-01 10:20:30")));
		// a date alone is no date-time, so callers fall back to strToDate
		assertNull(VeDate.StrToDateTime("2012-05-01"));
		// Text that does not parse gives null instead of throwing.
		assertNull(VeDate.strToDate("poster"));
		// Month and day are packed as month * 100 + day: 12 and 31 give 1231.
		assertEquals(1231, VeDate.getMMdd(VeDate.strToDate("1985-12-31")));
	}

	@Test
	public void elapsedSecondsAndText() {
		Date now = VeDate.getNow();
		// The two-argument form gives a date 90 s after now, so 90 s elapse between them.
		Date scanned = VeDate.getExpectDateBySeconds(now, 90);
		assertEquals(90, VeDate.getElapseTimeBySeconds(now, scanned));
		// The one-argument form gives a date that many seconds before now: 300 s shows as minutes,
		// and 7205 s rounds down to 2 hours.
		assertEquals("5分钟前", VeDate.getElapseTimeCN(VeDate.getExpectDateBySeconds(300)));
		assertEquals("2小时前", VeDate.getElapseTimeCN(VeDate.getExpectDateBySeconds(2 * 3600 + 5)));
		assertTrue(VeDate.isSameDay(now, VeDate.StrToDateTime(VeDate.getCurDayTime())));
	}

	@Test
	public void daysBetweenAndRemaining() {
		// The first date minus the second gives 2; a second date not in yyyy-MM-dd gives 0.
		assertEquals(2, VeDate.DaysBetween("2012-05-03", "2012-05-01"));
		assertEquals(0, VeDate.DaysBetween("2012-05-03", "20120501"));
		// a promotion ending today still has its last day
		assertEquals(1, VeDate.DaysRemain(VeDate.getCurDay()));
		// Yesterday has 0 days left, and a date 9 days ahead has 10, since today is counted.
		assertEquals(0, VeDate.DaysRemain(VeDate.getDay(VeDate.getExpectDateBySeconds(86400))));
		assertEquals(10, VeDate.DaysRemain(VeDate.getDay(VeDate.getExpectDateBySeconds(-9 * 86400))));
	}

	@Test
	public void constellationOfABirthday() {
		assertEquals("摩羯座", ConstellationProphet.tellme(VeDate.strToDate("1985-01-01")));
		// These pairs test the edge: 3-20 is still Pisces, and 3-21 starts Aries.
		assertEquals("双鱼座", ConstellationProphet.tellme(VeDate.strToDate("1985-03-20")));
		assertEquals("白羊座", ConstellationProphet.tellme(VeDate.strToDate("1985-03-21")));
		assertEquals("巨蟹座", ConstellationProphet.tellme(VeDate.strToDate("1985-07-01")));
		// Capricorn spans the year end, so both 1-01 and 12-25 match it.
		assertEquals("摩羯座", ConstellationProphet.tellme(VeDate.strToDate("1985-12-25")));

		assertEquals(0, ConstellationProphet.tellmeThePosition("白羊座"));
		// Positions count from Aries at 0 to Pisces at 11.
		assertEquals(11, ConstellationProphet.tellmeThePosition("双鱼座"));
		assertEquals("3.21-4.19", ConstellationProphet.tellmeTheRange("白羊座"));
		assertEquals("12.22-1.19", ConstellationProphet.tellmeTheRange("摩羯座"));
	}
}
