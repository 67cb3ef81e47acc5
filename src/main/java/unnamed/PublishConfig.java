package unnamed;

/**
 * Settings of a WebRTC publisher.
 */
public class PublishConfig {

    /** Listed in the order of org.webrtc.Logging.Severity, which maps them by ordinal. */
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR, NONE }

    private final LogLevel logLevel;

    public PublishConfig(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /** Null leaves WebRTC's own log off. */
    public LogLevel getLogLevel() {
        return logLevel;
    }
}
