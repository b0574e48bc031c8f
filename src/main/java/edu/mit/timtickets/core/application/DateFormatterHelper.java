/*
 * Converts dates to and from UTC ISO 8601 text and formats times and dates for display, in either
 * the device's default time zone or America/New_York, with an English ordinal day suffix. Each
 * method builds its own SimpleDateFormat, since that class keeps mutable state and isn't
 * thread-safe.
 */
package edu.mit.timtickets.core.application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatterHelper {


    public static String formatToISO8601(Date date) {
        // The trailing Z is only quoted literal text, so the UTC zone set below is what makes the
        // output match it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static Date parseISO8601String(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Throws ParseException when the text doesn't fit the pattern, including when the
        // milliseconds are absent.
        return format.parse(date);
    }

    public static String getDeviceTimeStr(Date date) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
        return sdfTime.format(date);
    }

    public static String getBostonTimeStr(Date date) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma");
        sdfTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return sdfTime.format(date);
    }

    public static String getDeviceShortDateStr(Date date) {
        // The suffix is quoted into the pattern as literal text, so a date on the 22nd ends in
        // "22nd".
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d'" + daySuffix(date) + "'");
        return sdf.format(date);
    }

    public static String getBostonShortDateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d'" + daySuffix(date) + "'");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return sdf.format(date);
    }
    public static String getDeviceDateTimeStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma MMMM d'" + daySuffix(date) + "'");
        return sdf.format(date);
    }

    public static String getBostonDateTimeStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma MMMM d'" + daySuffix(date) + "'");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return sdf.format(date);
    }

    /**
     * English ordinal suffix (st, nd, rd, th) for the day of month of the date.
     */
    public static String daySuffix(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int n = cal.get(Calendar.DAY_OF_MONTH);
        // 11 to 13 take "th" despite ending in 1 to 3; otherwise the last digit decides, e.g. 22 %
        // 10 = 2 gives "nd" and 30 gives "th".
        if (n >= 11 && n <= 13) {
            return "th";
        }

        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
