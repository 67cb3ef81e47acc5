/*
 * Formats the current time or a given calendar with caller-chosen separators, and tells whether a
 * stored time has passed. Each call builds its own SimpleDateFormat.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date texts ("yyyy-MM-dd HH:mm:ss" with the given separators). */
public class DateUtil {

    public static String formatNow(String dateSep, String timeSep) {
        // With "/" and "." the pattern becomes "yyyy/MM/dd HH.mm.ss". A single space always splits
        // the date from the time.
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(new Date());
    }

    public static String format(String dateSep, String timeSep, Calendar c) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(c.getTime());
    }

    public static String getDateString(String dateSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd", Locale.US).format(new Date());
    }

    /** True when the time (millis, or "yyyy-MM-dd HH:mm:ss") lies in the past; an empty one never expires. */
    public static boolean isExpired(String time) {
        if (time == null || time.isEmpty()) {
            return false;
        }
        long millis;
        try {
            // A plain number is taken as epoch milliseconds. Only text that fails as a long is
            // tried as a formatted date.
            millis = Long.parseLong(time);
        } catch (NumberFormatException e) {
            try {
                millis = new SimpleDateFormat(VideoLiveInfo.TIME_FORMAT, Locale.US).parse(time).getTime();
            } catch (Exception e2) {
                // An unreadable time counts as not expired, the same as an empty one.
                return false;
            }
        }
        return millis < System.currentTimeMillis();
    }
}
