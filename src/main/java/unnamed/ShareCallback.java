package unnamed;

/** Told when a share sheet closes and when a share went out. */
public interface ShareCallback {

    void onShareFinish();

    void onShareSuccess();
}
