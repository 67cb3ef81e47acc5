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

    /** Null, empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /** A phone number with spaces and dashes removed and a leading +86 or 86 country code dropped. */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.replaceAll("[\\s-]", "");
        if (p.startsWith("+86")) {
            p = p.substring(3);
        } else if (p.startsWith("86") && p.length() == 13) {
            p = p.substring(2);
        }
        return p;
    }
}
