// Stand-in for the native screen recorder library (screenrecorderrtmp): told the new capture size after a resize.
package unnamed;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
