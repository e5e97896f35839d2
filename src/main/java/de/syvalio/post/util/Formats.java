/*
 * Central date and time formatting and parsing. A strict yyyy-MM-dd HH:mm:ss pattern serves both
 * the java.time formatter and the per-thread SimpleDateFormat behind format and parse. parseDate
 * accepts many loose layouts by trying a fixed list in order. Every SimpleDateFormat made here
 * comes from ofPattern, so each carries a WufiCalendar.
 */
package de.syvalio.post.util;

import de.syvalio.util.WufiCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Formats {
  private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
  /**
   * Order matters: parseDate stops at the first pattern that parses, so longer layouts come before
   * their shorter prefixes; the empty entry at the end falls back to the default SimpleDateFormat
   * pattern of the locale.
   */
  private static final Collection<DateFormat> DATE_FORMATS = Stream
          .of("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
              DEFAULT_PATTERN,
              "yyyy-M-d H:m:s",
              "yyyy-M-d H:m",
              "yyyy-M-d H.m.s",
              "yyyy-M-d H.m",
              "yyyy-MM-dd",
              "M/d/yyyy H:m:s",
              "M/d/yyyy H:m",
              "M/d/yyyy H.m.s",
              "M/d/yyyy H.m",
              "M/d/yyyy",
              "M/yyyy H:m:s",
              "M/yyyy H:m",
              "M/yyyy H.m.s",
              "M/yyyy H.m",
              "M/yyyy",
              "d.M.yyyy H:m:s",
              "d.M.yyyy H:m",
              "d.M.yyyy H.m.s",
              "d.M.yyyy H.m",
              "d.M.yyyy",
              ""
             ).map(Formats::ofPattern).collect(Collectors.toList());
  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(
          DEFAULT_PATTERN);
  /**
   * SimpleDateFormat keeps mutable state, so each thread gets its own instance rather than sharing
   * one.
   */
  private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
          ThreadLocal.withInitial(() -> ofPattern(DEFAULT_PATTERN));

  public static DateFormat getDateFormat() {
    return DATE_FORMAT.get();
  }

  public static SimpleDateFormat ofPattern(String pattern) {
    SimpleDateFormat format;
    if (pattern.isEmpty()) {
      format = new SimpleDateFormat();
    } else {
      format = new SimpleDateFormat(pattern);
    }
    format.setCalendar(new WufiCalendar());
    return format;
  }

  public static String format(LocalDateTime localDateTime) {
    return localDateTime.format(DATE_TIME_FORMATTER);
  }

  public static LocalDateTime parseTime(String value) {
    return LocalDateTime.parse(value, DATE_TIME_FORMATTER);
  }

  public static String format(Date date) {
    return getDateFormat().format(date);
  }

  public static Date parse(String value) throws ParseException {
    return getDateFormat().parse(value);
  }

  private static String _dateFormatPattern;

  /**
   * returns a pattern (simple date format) which represents the country specific short date
   * format. If the year is with 2 characters this is replaced with "yyyy"
   */
  public static String getDateFormatPattern() {
    // Computed once from the short date style of the default locale and cached for later calls; a
    // two-digit year such as M/d/yy becomes M/d/yyyy.
    if (_dateFormatPattern == null) {
      _dateFormatPattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
      if (!_dateFormatPattern.contains("yyyy")) {
        _dateFormatPattern = _dateFormatPattern.replace("yy", "yyyy");
      }
    }
    return _dateFormatPattern;

  }

  public static Date parseDate(String toDate) throws ParseException {
    Date date = null;
    for (DateFormat df : DATE_FORMATS) {
      try {
        // SimpleDateFormat.parse need not consume the whole string, so a value with hours and
        // minutes but no seconds fails at the missing seconds in the H:m:s patterns and is taken
        // by the next H:m pattern.
        date = df.parse(toDate);
      } catch (ParseException filtered) {
        continue;
      }
      break;
    }
    // Null only when every pattern threw, reported with error offset zero.
    if (date == null) {
      throw new ParseException("can not parse the given date: " + toDate, 0);
    } else {
      return date;
    }
  }

}
