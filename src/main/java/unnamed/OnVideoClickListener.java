package unnamed;

/**
 * Told the mobile of the video tile that was tapped.
 */
public interface OnVideoClickListener {
    void onVideoClick(String mobile);
}
