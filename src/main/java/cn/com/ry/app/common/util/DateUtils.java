/*
 * Holds shared date patterns and formats epoch milliseconds or Dates with them in the device's
 * current time zone. The long overload wraps the value with toDate and then delegates to the Date
 * overload.
 */
package cn.com.ry.app.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 提供与日期有关的工具方法。
 */
public class DateUtils {

    public static final DateFormat yearMonthDayDotFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    public static final DateFormat yearMonthDayDashFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final DateFormat monthDayDotFormat = new SimpleDateFormat("MM.dd", Locale.US);

    public static final DateFormat monthDayDashFormat = new SimpleDateFormat("MM-dd", Locale.US);

    public static final DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);

    /**
     * Formats given timestamp with specified <tt>DateFormat</tt>.
     *
     * @param timeInMillis The time to be formatted.
     * @param dateFormat The date format.
     * @return The formatted date.
     */
    public static String formatDate(long timeInMillis, DateFormat dateFormat) {
        return formatDate(toDate(timeInMillis), dateFormat);
    }

    public static String formatDate(Date date, DateFormat dateFormat) {
        // This step changes the shared format's zone to the current default before each use, so
        // output follows the zone in effect at call time. For example, formatDate(0L,
        // yearMonthDayDashFormat) gives "1970-01-01" under UTC but "1969-12-31" under UTC-5.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    /**
     * The timestamp is read as milliseconds since the Unix epoch.
     */
    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }
}
