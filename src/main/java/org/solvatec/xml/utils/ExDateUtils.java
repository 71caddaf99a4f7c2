/*
 * Parses date and time text against fixed pattern lists and formats Date values into fixed
 * layouts. The parse methods differ only in the pattern list used and in what they do when no
 * pattern fits: throw, return null, or return a default. Each format method builds a new
 * SimpleDateFormat, so no formatter is shared between calls, and returns "" for a null date.
 * Loading the class changes the JVM-wide default time zone, which every formatter here except
 * toUtcTime then uses.
 */
package org.solvatec.xml.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * 时间工具
 */
public abstract class ExDateUtils {
  private static final String DATE_FORMAT_STD = "yyyy-MM-dd";
  private static final String DATE_FORMAT_US = "yyyy/MM/dd";
  private static final String DATE_FORMAT_CN = "yyyy年MM月dd日";
  private static final String DATE_FORMAT_CN2 = "yy年MM月dd日";
  private static final String DATE_FORMAT_DIGITAL = "yyyyMMdd";
  /**
   * Holds only the date followed by a literal T, so formatting with it writes no time of day.
   */
  private static final String DATE_FORMAT_UTC = "yyyy-MM-dd'T'";
  private static final String TIME_FORMAT_STD = "yyyy-MM-dd HH:mm:ss";
  private static final String TIME_FORMAT_DIGITAL = "yyyyMMddHHmmss";
  private static final String TIME_FORMAT_DIGITAL12 = "yyyyMMddHHmm";
  private static final String TIME_FORMAT_DIGITAL6 = "yyyyMM";
  private static final String TIME_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ssX";

  /**
   * Patterns are tried in this order, and the first one that strictly parses the text supplies the
   * date.
   */
  private static final String[] DATE_OR_TIME_PATTERNS = { DATE_FORMAT_DIGITAL, DATE_FORMAT_STD, DATE_FORMAT_UTC, DATE_FORMAT_US, DATE_FORMAT_CN2, DATE_FORMAT_CN, TIME_FORMAT_DIGITAL, TIME_FORMAT_STD, TIME_FORMAT_UTC, TIME_FORMAT_DIGITAL12, TIME_FORMAT_DIGITAL6 };

  /**
   * DATE_PATTERNS lists only the date-only patterns, so fromDateText rejects text that carries a
   * time of day.
   */
  private static final String[] DATE_PATTERNS = { DATE_FORMAT_DIGITAL, DATE_FORMAT_STD, DATE_FORMAT_UTC, DATE_FORMAT_US, DATE_FORMAT_CN2, DATE_FORMAT_CN };

  /**
   * TIME_PATTERNS includes the year-month pattern, so six digits parse as the first day of that
   * month at midnight.
   */
  private static final String[] TIME_PATTERNS = { TIME_FORMAT_DIGITAL, TIME_FORMAT_STD, TIME_FORMAT_UTC, TIME_FORMAT_DIGITAL12, TIME_FORMAT_DIGITAL6 };

  // 系统设定时区
  static {
    String timezone = "Asia/Shanghai";
    // These properties and the default zone are set once, on first use of the class, and affect
    // every later default-zone date handling in the JVM.
    System.setProperty("user.timezone", timezone);
    System.setProperty("user.country", "CN");

    TimeZone.setDefault(TimeZone.getTimeZone(timezone));
  }

  /**
   * 返回默认长度的日期与时间，抛出异常。
   * 
   * @see #parseText(String)
   * @param dateOrTimeAsText
   * @return
   */
  public static final Date parseText(String dateOrTimeAsText) {
    try {
      // No pattern fitting becomes an unchecked exception wrapping the ParseException.
      return DateUtils.parseDateStrictly(dateOrTimeAsText, DATE_OR_TIME_PATTERNS);
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 返回默认长度的日期与时间，不抛出异常。
   * 
   * @see #fromText(String)
   * @param dateOrTimeAsText
   * @return
   */
  public static final Date fromText(String dateOrTimeAsText) {
    try {
      // Only ParseException is mapped to null; the parse call is not given a null text by callers
      // that check for blank first.
      return DateUtils.parseDateStrictly(dateOrTimeAsText, DATE_OR_TIME_PATTERNS);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * @param dateOrTimeAsText
   * @param defaultValue
   * @return
   */
  public static final Date fromText(String dateOrTimeAsText, Date defaultValue) {
    try {
      // The default is returned only when no pattern fits the text.
      return DateUtils.parseDateStrictly(dateOrTimeAsText, DATE_OR_TIME_PATTERNS);
    } catch (ParseException e) {
      return defaultValue;
    }
  }

  /**
   * 返回默认长度的日期，不抛出异常。
   * 
   * @param dateAsText
   * @return
   */
  public static final Date fromDateText(String dateAsText) {
    try {
      // The same parse as fromText, restricted to date-only patterns.
      return DateUtils.parseDateStrictly(dateAsText, DATE_PATTERNS);
    } catch (ParseException e) {
      return null;
    }
  }

  public static final Date fromDateText(String dateAsText, Date defaultValue) {
    try {
      return DateUtils.parseDateStrictly(dateAsText, DATE_PATTERNS);
    } catch (ParseException e) {
      return defaultValue;
    }
  }

  /**
   * 返回默认长度的时间，不抛出异常。
   * 
   * @param timeAsText
   * @return
   */
  public static final Date fromTimeText(String timeAsText) {
    try {
      // The same parse as fromText, restricted to patterns that include a time part or the
      // year-month form.
      return DateUtils.parseDateStrictly(timeAsText, TIME_PATTERNS);
    } catch (ParseException e) {
      return null;
    }
  }

  public static final Date fromTimeText(String timeAsText, Date defaultValue) {
    try {
      return DateUtils.parseDateStrictly(timeAsText, TIME_PATTERNS);
    } catch (ParseException e) {
      return defaultValue;
    }
  }

  /**
   * 以日期的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toStdDate(Date date) {
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STD);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以时间的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toStdTime(Date date) {
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_STD);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以数字日期的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toDigitalDate(Date date) {
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DIGITAL);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以时间的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toDitigalTime(Date date) {
    if (date != null) {
      // This method and toDigitalTime give the same yyyyMMddHHmmss output.
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_DIGITAL);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以时间的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toDigitalTime(Date date) {
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_DIGITAL);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以时间的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toDigitalTime12(Date date) {
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_DIGITAL12);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以UTC日期的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toUtcDate(Date date) {
    if (date != null) {
      // Written in the default zone, so it is the local date with a trailing T.
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_UTC);
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 以UTC时间的格式对时间进行格式化
   * 
   * @param date
   * @return
   */
  public static final String toUtcTime(Date date) {
    if (date != null) {
      // The time is converted to UTC, so X writes the zone as "Z".
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_UTC);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return sdf.format(date);
    }
    return "";
  }

  /**
   * 根据当前时间与给定的日期计算出与今天所差的年数。(birthDay是历史时间点)
   * 
   * @param birthDay
   * @return
   */
  public static final String calcAge(Date birthDay) {
    if (birthDay != null) {
      Date now = new Date();
      // Counts whole elapsed years: a span of 30 years and 11 months gives "30". A birthDay later
      // than now makes formatPeriod throw.
      return DurationFormatUtils.formatPeriod(birthDay.getTime(), now.getTime(), "y");
    }
    return null;
  }

  /**
   * 根据两个时刻时间的差值计算时间差
   * 
   * @param startTime
   *          开始时间
   * @param endTime
   *          结束时间
   * @return 当参数为空时，返回空，否则返回格式化后的年龄。
   */
  public static final String calcAge(Date startTime, Date endTime) {
    if (startTime != null && endTime != null) {
      // A start later than the end makes formatPeriod throw. A null argument gives null rather
      // than "".
      return DurationFormatUtils.formatPeriod(startTime.getTime(), endTime.getTime(), "y");
    }
    return null;
  }

  /**
   * 从参数中创建时间。
   * 
   * @param dateAsText
   * @return
   */
  public static java.sql.Date toSqlDate(String dateAsText) {
    Date date = fromText(dateAsText);
    if (date != null) {
      // Keeps the same millisecond instant. Text that parses with no pattern gives null.
      return new java.sql.Date(date.getTime());
    }
    return null;
  }

}
