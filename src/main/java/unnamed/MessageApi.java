package unnamed;

import android.content.Context;

/**
 * Sends a short message through the account service.
 */
public class MessageApi {
    private final ApiUrls urls;

    public MessageApi(Context context) {
        urls = new ApiUrls(context);
    }

    public ApiResult sendMessage(String url, String message, String uri) {
        return urls.call(url, "sendMessage", "message", message, "uri", uri);
    }
}
