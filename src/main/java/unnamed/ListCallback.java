package unnamed;

/** Handed the lives a list query found. */
public interface ListCallback {

    void onResult(VideoLiveListResult result);
}
