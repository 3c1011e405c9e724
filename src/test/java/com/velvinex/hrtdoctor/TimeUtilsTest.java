/*
 * Checks TimeUtils with the default zone pinned to Asia/Shanghai, eight hours ahead of UTC, so the
 * expected strings are fixed; the old zone is restored even if an assertion fails.
 */
package com.velvinex.hrtdoctor;

import com.velvinex.hrtdoctor.utils.TimeUtils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The time helpers' rules: UTC strings shown in local time, and input they can't read. */
public class TimeUtilsTest {

	@Test
	public void utcTimesTurnLocalAndUnreadableInputIsGivenBackOrNull() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// Midnight UTC becomes 08:00 in Shanghai; with a pattern, the same format is read and
			// written.
			assertEquals("2024-01-02 08:00:00", TimeUtils.convert2LocalUTCTime("2024-01-02 00:00:00"));
			assertEquals("2024/01/02 08:00", TimeUtils.convert2LocalUTCTime("2024/01/02 00:00", "yyyy/MM/dd HH:mm"));
			// Text that can't be read is given back unchanged.
			assertEquals("2024年1月2日", TimeUtils.getShowTime("2024年1月2日", null));
			assertNotEquals("2024/01/02 00:00", TimeUtils.getShowTime("2024/01/02 00:00", "yyyy/MM/dd HH:mm"));
			// local2UTC gives null for text that isn't a date.
			assertNull(TimeUtils.local2UTC("not a date"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
