package unnamed;

/**
 * Small string helpers.
 */
public class StringUtil {

    /** Null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
