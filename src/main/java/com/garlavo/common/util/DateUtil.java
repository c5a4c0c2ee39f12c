/*
 * Formats and parses dates through SimpleDateFormat instances cached per thread and keyed by
 * pattern, time zone ID and locale. initialize must run first to set two process-wide zones: one
 * for parsers, and one for formatters and getCurrCalendar. A call that names its own zone does not
 * use them. Every parse, format and convert overload funnels into createDateFormat, which picks
 * the zone and fetches the cached instance from DateFormatHolder. Formatted text is case-folded by
 * upper, so the plain format overloads return lower-case output.
 */
package com.garlavo.common.util;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateUtil {

	public static final String PATTERN_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	public static final String PATTERN_FORMAT_2 = "yyyy-MM-dd";
	
	public static final String PATTERN_FORMAT_3 = "HH:mm:ss";

	private static final String ERROR_NO_TIME_ZONE = "The time zone has not been set.";

	/**
	 * Zone that parseTwitterDate forces onto whatever format it is given.
	 */
	private static final TimeZone TWITTER_TIME_ZONE = TimeZone.getTimeZone("GMT");

	/**
	 * Zone used by parsers (createDateParser) when no zone is passed; it stays null until
	 * initialize runs.
	 */
	private static TimeZone sTimeZone;

	/**
	 * Zone used by formatters and getCurrCalendar when no zone is passed; it stays null until
	 * initialize runs.
	 */
	private static TimeZone sTimeZone_Format;

	/**
	 * Gives each thread its own formats, because a SimpleDateFormat must not be shared between
	 * threads; an instance returned here must stay on the calling thread.
	 */
	static final class DateFormatHolder {

		/**
		 * The soft reference lets the garbage collector drop a thread's whole map under memory
		 * pressure; formatFor then rebuilds it.
		 */
		private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREADLOCAL_FORMATS = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {
			@Override
			protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
				return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
			}
		};

		public static SimpleDateFormat formatFor(String pattern, TimeZone timezone, Locale locale) {
			SoftReference<Map<String, SimpleDateFormat>> ref = THREADLOCAL_FORMATS.get();
			Map<String, SimpleDateFormat> formats = ref.get();
			// The map was collected, so this starts a new one and stores a fresh reference so that
			// later calls on this thread find it.
			if (formats == null) {
				formats = new HashMap<String, SimpleDateFormat>();
				THREADLOCAL_FORMATS.set(new SoftReference<Map<String, SimpleDateFormat>>(formats));
			}
			
			// The key joins pattern, zone ID and locale, so the same pattern with another zone or
			// locale gets its own instance, with its zone set once at creation.
			String key = pattern + timezone.getID() + locale.toString();
			SimpleDateFormat format = formats.get(key);
			if (format == null) {
				format = new SimpleDateFormat(pattern, locale);
				format.setTimeZone(timezone);
				formats.put(key, format);
			}

			return format;
		}
		
		/**
		 * Drops this thread's map, for example before a pooled thread is reused; the next
		 * formatFor call starts with an empty one.
		 */
		public static void clearThreadLocal() {
			THREADLOCAL_FORMATS.remove();
		}
	}

	/**
	 * @param timezone
	 * @param timezone_format 
	 * @throws IllegalArgumentException if the time zone cannot be found
	 */
	public static void initialize(String timezone, String timezone_format) throws IllegalArgumentException {

		// With no format zone given, formatters use the same zone as parsers.
		if (timezone_format == null) {
			timezone_format = timezone;
		}

		// "USE_LOCAL" is matched exactly and means the JVM default zone at the time of this call.
		if ("USE_LOCAL".equals(timezone_format)) {
			sTimeZone_Format = TimeZone.getDefault();
		} else
			sTimeZone_Format = TimeZone.getTimeZone(timezone_format);

		if ("USE_LOCAL".equals(timezone)) {
			sTimeZone = TimeZone.getDefault();

		} else
			sTimeZone = TimeZone.getTimeZone(timezone);

		if (sTimeZone == null)
			throw new IllegalArgumentException("Cannot find the timezone: " + timezone);

	}

	/**
	 * Parses with the parser zone from initialize and Locale.US; returns null if the pattern does
	 * not match.
	 */
	public static Date parse(String dateString, String pattern) {
		return parse(dateString, new String[] { pattern });
	}

	public static Date parse(String dateString, String[] patterns) {
		return parse(dateString, patterns, null, Locale.US);
	}

	public static Date parse(String dateString, String pattern, String timezone, Locale locale) {
		return parse(dateString, new String[] { pattern }, timezone, locale);
	}

	/**
	 * Tries the patterns in order and returns the first successful parse. Blank patterns are
	 * skipped and a ParseException moves on to the next pattern, so the result is null when all
	 * fail or the array is empty. An IllegalArgumentException, such as one from a pattern
	 * SimpleDateFormat rejects, stops the loop and is rethrown wrapped.
	 */
	public static Date parse(String dateString, String[] patterns, String timezone, Locale locale) {
		Date date = null;

		for (String pattern : patterns) {
			if (StringUtil.isBlankSpace(pattern))
				continue;
			try {
				date = createDateParser(pattern, timezone, locale).parse(dateString);
				break;
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(e);
			} catch (ParseException e) {
				continue;
			}
		}
		return date;
	}
	
	/**
	 * Forces GMT onto the caller's format, which stays changed after the call returns; a blank
	 * string or a failed parse yields null.
	 */
	public static Date parseTwitterDate(String dateString, SimpleDateFormat format){
		if(!StringUtil.isBlankSpace(dateString)){
			Date date = null;
			format.setTimeZone(TWITTER_TIME_ZONE);
			try {
				date = format.parse(dateString);
			} catch (ParseException e) {}
			return date;
		}else{
			return null;
		}
		
	}
	
	public static String format(Date date, String format) {
		return format(date, format, false);
	}
	
	public static String format(Date date, String format, boolean upper) {
		return format(date, format, null, Locale.US, upper);
	}
	
	public static String format(Date date, String format, String timeZone, Locale locale) {
		return format(date, format, timeZone, locale, false);
	}
	
	/**
	 * Returns null for a null date or a blank pattern instead of throwing. Otherwise it formats in
	 * the chosen zone and locale and then folds the case; with upper false, "MMM" gives a
	 * lower-case month abbreviation.
	 */
	public static String format(Date date, String format, String timeZone, Locale locale, boolean upper) {
		String ret = null;
		if (date != null && !StringUtil.isBlankSpace(format)) {
			ret = createDateFormater(format, timeZone, locale).format(date);
			ret = upper(ret, upper);
		}
		return ret;
	}

	/**
	 * Same as format(date, format): Locale.US and lower-case output.
	 */
	public static String formatToLocaleUS(Date date, String format) {
		return format(date, format);
	}

	public static String convert(String dateString, String inputFormat, String outFormat,
			boolean throwsException) throws IllegalArgumentException {
		return convert(dateString, new String[] { inputFormat }, outFormat, throwsException);
	}

	/**
	 * Converts between patterns with Locale.US, using the initialize zones for both the parse and
	 * the format. Every failure, including blank input or no matching pattern, lands in the catch
	 * below. The original dateString is then returned, unless throwsException is set, in which
	 * case the cause is wrapped in an IllegalArgumentException.
	 */
	public static String convert(String dateString, String[] inputFormats, String outFormat,
			boolean throwsException) throws IllegalArgumentException {
		String outDate = dateString;
		Exception ex = null;
		try {
			if (StringUtil.isBlankSpace(dateString)) {
				throw new IllegalArgumentException("Date string is null.");
			}

			if (inputFormats == null || inputFormats.length == 0) {
				throw new IllegalArgumentException("Input format is empty.");
			}

			if (StringUtil.isBlankSpace(outFormat)) {
				throw new IllegalArgumentException("Output format is empty.");
			}

			for (String inputFormat : inputFormats) {
				if (StringUtil.isBlankSpace(inputFormat))
					continue;
				try {
					Date date = createDateParser(inputFormat).parse(dateString);
					outDate = createDateFormater(outFormat).format(date);
					// Returns on the first input pattern that parses; later patterns are not
					// tried.
					return outDate;
				} catch (ParseException e) {
					continue;
				}
			}

			// Reached only when every non-blank input pattern failed to parse.
			throw new IllegalStateException("Convert failed.");

		} catch (Exception e) {
			ex = e;
		}
		
		if (throwsException && ex != null) {
			throw new IllegalArgumentException(ex);
		}
		return outDate;
	}

	public static DateFormat createDateParser(String pattern) {
		return createDateParser(pattern, null, Locale.US);
	}
	
	public static DateFormat createDateParser(String pattern, String timezone) {
		return createDateParser(pattern, timezone, Locale.US);
	}

	public static DateFormat createDateParser(String pattern, Locale locale) {
		return createDateParser(pattern, null, locale);
	}

	/**
	 * Parsers fall back to the parser zone set by initialize.
	 */
	public static DateFormat createDateParser(String pattern, String timezone, Locale locale) {
		return createDateFormat(pattern, timezone, locale, true);
	}

	public static DateFormat createDateFormater(String pattern) {
		return createDateFormater(pattern, null, Locale.US);
	}
	
	public static DateFormat createDateFormater(String pattern, String timezone) {
		return createDateFormater(pattern, timezone, Locale.US);
	}

	public static DateFormat createDateFormater(String pattern, Locale locale) {
		return createDateFormater(pattern, null, locale);
	}

	/**
	 * Formatters fall back to the format zone set by initialize.
	 */
	public static DateFormat createDateFormater(String pattern, String timezone, Locale locale) {
		return createDateFormat(pattern, timezone, locale, false);
	}

	public static TimeZone getTimeZone() {
		return sTimeZone;
	}

	public static TimeZone getFormatTimeZone() {
		return sTimeZone_Format;
	}

	public static String getDay(Date date, boolean pad) {
		return format(date, "dd");
	}

	public static String getMonthInAbbr(Date date) {
		return format(date, "MMM");
	}

	/**
	 * Upper-cases the abbreviation when upper is true; otherwise it stays lower-case, as
	 * getMonthInAbbr(date) already returns it.
	 */
	public static String getMonthInAbbr(Date date, boolean upper) {
		String month = getMonthInAbbr(date);
		return upper(month, upper);
	}

	/**
	 * Needs initialize first; otherwise it throws IllegalStateException.
	 */
	public static Calendar getCurrCalendar() {
		if (sTimeZone_Format == null)
			throw new IllegalStateException(ERROR_NO_TIME_ZONE);
		return Calendar.getInstance(sTimeZone_Format);
	}

	@Deprecated
	public static String getTimePassedInEnglish(Date date) {
		// Splits the time since date into whole days, hours and minutes and drops zero parts. For
		// 90061000 ms that is 1501 minutes and 25 hours, giving "1 day 1 hour 1 min ". A date in
		// the future gives negative parts, none of which are appended, so the result is "0 min ".
		// The output keeps a trailing space.
		long baseTime = date.getTime();
		long currTime = System.currentTimeMillis();

		long allMinutes = (currTime - baseTime) / 1000 / 60;
		long allHours = allMinutes / 60;
		long days = allHours / 24;
		long hours = allHours % 24;
		long minutes = allMinutes % 60;

		StringBuffer stringBuffer = new StringBuffer();

		if (days > 0) {
			stringBuffer.append(days);
			stringBuffer.append(days > 1 ? " days " : " day ");
		}

		if (hours > 0) {
			stringBuffer.append(hours);
			stringBuffer.append(hours > 1 ? " hours " : " hour ");
		}

		if (minutes > 0) {
			stringBuffer.append(minutes);
			stringBuffer.append(minutes > 1 ? " mins " : " min ");
		}
    	
    	if(stringBuffer.length() == 0){
    		stringBuffer.append("0 min ");
    	}
    	
    	return stringBuffer.toString();
    }
    
    /**
     * Reads year, month and day of year, clears all fields, and sets those three back, so the time
     * of day becomes zero; the passed Calendar itself is changed and returned.
     */
    public static Calendar clearTime(Calendar calendar){
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	int day = calendar.get(Calendar.DAY_OF_YEAR);
    	
    	calendar.clear();
    	calendar.set(Calendar.YEAR, year);
    	calendar.set(Calendar.MONTH, month);
    	calendar.set(Calendar.DAY_OF_YEAR, day);
    	return calendar;
    }

	/**
	 * Chooses the zone in this order: first an explicit timezone ("LOCAL" in any case means the
	 * JVM default; other IDs go to TimeZone.getTimeZone). Next comes the format or parser zone
	 * from initialize, depending on isConversion. With neither it throws IllegalStateException,
	 * and a blank pattern throws IllegalArgumentException.
	 */
	private static DateFormat createDateFormat(String pattern, String timezone, Locale locale, boolean isConversion) {
		if (StringUtil.isBlankSpace(pattern)) {
			throw new IllegalArgumentException("format string is null");
		}

		TimeZone tz = null;

		if (timezone != null) {
			if ("LOCAL".equalsIgnoreCase(timezone)) {
				tz = TimeZone.getDefault();
			} else
				tz = TimeZone.getTimeZone(timezone);
		} else if (sTimeZone_Format != null && !isConversion) {
			tz = (TimeZone) sTimeZone_Format.clone();
		} else if (sTimeZone != null && isConversion) {
			tz = (TimeZone) sTimeZone.clone();
		} else
			throw new IllegalStateException("time zone is null.");

		return DateFormatHolder.formatFor(pattern, tz, locale);
	}
	
	/**
	 * Clears the calling thread's cached formats.
	 */
	public static void clearThreadLocal(){
		DateFormatHolder.clearThreadLocal();
	}

	/**
	 * Folds the case either way, using the default locale: true upper-cases and false lower-cases;
	 * null passes through unchanged.
	 */
	private static String upper(String value, boolean upper) {
		if (value != null)
			value = upper ? value.toUpperCase() : value.toLowerCase();
		return value;
	}
}
