/*
 * Checks that ExDateUtils parses many date and time layouts into one Date form and formats it back
 * in several styles. It also checks age calculation, rejection of bad text and the fixed time
 * zone, along with the id helpers in IdUtils.
 */
package org.solvatec.xml.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.solvatec.xml.template.utils.IdUtils;

public class ExDateUtilsTest {

	@Test
	public void parsesEveryPatternAndFormats() {
		// Each pair is input text and its expected standard time. A two-digit year is taken in the
		// 2000s, a year-month input becomes the first day at midnight, and a Z time shows eight
		// hours later in UTC+8.
		String[][] cases = { { "20240102", "2024-01-02 00:00:00" }, { "2024-01-02", "2024-01-02 00:00:00" }, { "2024-01-02T", "2024-01-02 00:00:00" },
				{ "2024/01/02", "2024-01-02 00:00:00" }, { "2024年01月02日", "2024-01-02 00:00:00" }, { "24年01月02日", "2024-01-02 00:00:00" },
				// 14位数字是时间而不是日期
				{ "20240102030405", "2024-01-02 03:04:05" }, { "2024-01-02 03:04:05", "2024-01-02 03:04:05" },
				{ "2024-01-02T03:04:05Z", "2024-01-02 11:04:05" }, { "202401020304", "2024-01-02 03:04:00" }, { "202401", "2024-01-01 00:00:00" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], ExDateUtils.toStdTime(ExDateUtils.fromText(c[0])));
		}
		Date date = ExDateUtils.parseText("2024-01-02 03:04:05");
		assertEquals("2024-01-02", ExDateUtils.toStdDate(date));
		assertEquals("20240102", ExDateUtils.toDigitalDate(date));
		assertEquals("20240102030405", ExDateUtils.toDigitalTime(date));
		assertEquals("2024-01-02T", ExDateUtils.toUtcDate(date));
		// toUtcTime换算为UTC时间，比上海时间早8小时
		assertEquals("2024-01-01T19:04:05Z", ExDateUtils.toUtcTime(date));
		assertEquals("", ExDateUtils.toStdDate(null));
		// The birthday has already passed in the later year, so the age is 24 whole years. The
		// one-argument form counts to now, so 400 days back gives 1.
		assertEquals("24", ExDateUtils.calcAge(ExDateUtils.parseText("2000-01-02"), ExDateUtils.parseText("2024-06-01")));
		assertEquals("1", ExDateUtils.calcAge(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(400))));
		assertEquals("2024-01-02", ExDateUtils.toSqlDate("20240102").toString());
	}

	@Test
	public void badTextAndFixedZone() {
		// Month 13 is rejected, not rolled over into the next year.
		assertNull(ExDateUtils.fromText("2024-13-01"));
		Date fallback = new Date(0);
		assertSame(fallback, ExDateUtils.fromText("abc", fallback));
		try {
			ExDateUtils.parseText("abc");
			fail("应抛出异常");
		} catch (RuntimeException e) {
			// parseText wraps the ParseException in a RuntimeException, while fromText returns
			// null or the given fallback instance.
			assertEquals(java.text.ParseException.class, e.getCause().getClass());
		}
		// 固定使用Asia/Shanghai时区（UTC+8）
		assertEquals(0L, ExDateUtils.fromText("1970-01-01 08:00:00").getTime());
	}

	@Test
	public void hl7Ids() {
		assertEquals("E001@2.16.156", IdUtils.asString("2.16.156", "E001"));
		assertEquals("2.16.156", IdUtils.root("E001@2.16.156"));
		assertEquals("E001", IdUtils.extension("E001@2.16.156"));
		// Without @, the whole text is the extension and the root is empty.
		assertEquals("", IdUtils.root("E001"));
		assertEquals("E001", IdUtils.extension("E001"));
	}
}
