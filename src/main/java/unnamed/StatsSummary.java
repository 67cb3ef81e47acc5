package unnamed;

/**
 * Sending rates of a publisher: frames per second and bitrates in kbit/s.
 */
public class StatsSummary {
    public double frameRate;
    public long videoBitrate;
    public long audioBitrate;

    @Override
    public String toString() {
        return "fps " + frameRate + ", video " + videoBitrate + " kbps, audio " + audioBitrate + " kbps";
    }
}
