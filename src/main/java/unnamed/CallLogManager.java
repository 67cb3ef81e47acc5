package unnamed;

/**
 * Holds the call log entry of the conference call in progress.
 */
public class CallLogManager {
    private static final CallLogManager instance = new CallLogManager();

    public CallLogData currentLog;

    public static CallLogManager getInstance() {
        return instance;
    }
}
