package unnamed;

/**
 * Keys of the account requests.
 */
public class ApiKeys {
    /** The visit type of a verification, which picks its save path. */
    public static final String TYPE_VERIFY = "0";
}
