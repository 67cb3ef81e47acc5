package unnamed;

/**
 * Told the mobile of the video tile that was long-pressed.
 */
public interface OnVideoLongClickListener {
    void onVideoLongClick(String mobile);
}
