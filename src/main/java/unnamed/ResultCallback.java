package unnamed;

/** Told whether an action succeeded. */
public interface ResultCallback {

    void onResult(boolean success);
}
