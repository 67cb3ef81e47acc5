package unnamed;

/**
 * Client facts sent with requests.
 */
public class ResourceUtil {

    /** The client's resource name that the backend records with a request. */
    public static String getResource() {
        return "android";
    }
}
