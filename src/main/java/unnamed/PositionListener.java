package unnamed;

/**
 * Told when "more" was chosen on the message at a list position, to start picking several.
 */
public interface PositionListener {
    void onCopyMore(int position);
}
