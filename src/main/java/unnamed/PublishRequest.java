package unnamed;

/**
 * One publish: the stream URL and whether signalling goes over plain HTTP instead of HTTPS.
 */
public class PublishRequest {
    private final String streamUrl;
    private final boolean useHttp;

    public PublishRequest(String streamUrl, boolean useHttp) {
        this.streamUrl = streamUrl;
        this.useHttp = useHttp;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isUseHttp() {
        return useHttp;
    }
}
