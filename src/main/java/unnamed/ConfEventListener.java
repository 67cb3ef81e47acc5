package unnamed;

/**
 * Hears the events of the call route and network monitors.
 */
public interface ConfEventListener {
    void onEvent(String msg, String remoteUri);
}
