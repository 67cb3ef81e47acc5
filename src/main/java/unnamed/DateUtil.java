package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts ("yyyy-MM-dd HH:mm:ss" with the given separators). */
public class DateUtil {

    public static String formatNow(String dateSep, String timeSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(new Date());
    }
}
