package unnamed;

/**
 * Told the screen size (width, height) that follows a rotation.
 */
public interface OrientationListener {
    void onScreenSizeChanged(int width, int height);
}
