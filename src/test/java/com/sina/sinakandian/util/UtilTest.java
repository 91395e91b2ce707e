/*
 * Checks Util's date formatters and answer readers on fixed inputs, including empty and null ones.
 */
package com.sina.sinakandian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sina.sinakandian.KandianTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(KandianTestRunner.class)
public class UtilTest {

	private static InputStream in(String json) {
		return new ByteArrayInputStream(json.getBytes());
	}

	@Test
	public void datesAndTimes() {
		TimeZone zone = TimeZone.getDefault();
		// The expected values assume UTC+8, so the default time zone is switched here and restored
		// in finally for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			// Tue May 31 17:46:55 +0800 2011 is 09:46:55 UTC, epoch second 1306835215; in UTC+8
			// the same instant formats as 17:46 and as 05-31 17:46.
			assertEquals(1306835215000L, Util.parserDate("Tue May 31 17:46:55 +0800 2011",
					"EEE MMM dd HH:mm:ss zzz yyyy").getTime());
			assertNull(Util.parserDate("", "EEE MMM dd HH:mm:ss zzz yyyy"));
			assertEquals("17:46", Util.parserDateFromSecond("1306835215"));
			assertEquals("", Util.parserDateFromSecond(null));
			assertEquals("", Util.parserDateFromSecond(""));
			assertEquals("05-31 17:46", Util.parserDateFromDate(new java.util.Date(1306835215000L)));
			assertNull(Util.parserDateFromDate(null));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void answerReadersFailures() {
		assertEquals("0", Util.parserUserLike(in("{'result':0}")));
		assertNull(Util.parserUserLike(in("<html>")));
		assertNull(Util.parserCheckCollection(in("{'result':0}"), "7"));
		assertNull(Util.parserSnapShot(in("{'result':0}")));
	}
}
