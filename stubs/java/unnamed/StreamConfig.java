// Stand-in for the native screen recorder library (screenrecorderrtmp): the sender's stream settings.
package unnamed;

public class StreamConfig {
    public int audioBufferSize;
    public int sampleRate;
    public int frameRate;
    public int width;
    public int height;
    public boolean enabled;
}
