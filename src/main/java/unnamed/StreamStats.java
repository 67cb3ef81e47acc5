package unnamed;

/**
 * Playback and push statistics of a conference.
 */
public class StreamStats {
}
