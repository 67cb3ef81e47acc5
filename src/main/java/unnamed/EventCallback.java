package unnamed;

/** Told of an event (0: the live was stopped) and whether it succeeded. */
public interface EventCallback {

    void onEvent(int event, boolean success);
}
