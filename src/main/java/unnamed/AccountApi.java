/*
 * Sends account requests through ApiUrls and returns each ApiResult, also handing any non-null
 * result to the callback given at construction.
 */
package unnamed;

import android.content.Context;

/**
 * Account requests of the account service; each result also goes to the callback when one is set.
 */
public class AccountApi {
    private final ApiUrls urls;
    private final RequestController.ResultCallback callback;

    public AccountApi(Context context, RequestController.ResultCallback callback) {
        this.urls = new ApiUrls(context);
        this.callback = callback;
    }

    /**
     * A null result or a null callback skips the callback, but the result is still returned, so
     * callers must check it for null themselves.
     */
    private ApiResult told(ApiResult result) {
        if (callback != null && result != null) {
            callback.finish(result);
        }
        return result;
    }

    public ApiResult updateAccountInfo(String realUrl, String showName, String mood, String weather, String title,
                                       String company) {
        return told(urls.call(realUrl, "updateAccountInfo", "showName", showName, "mood", mood, "weather", weather,
                "title", title, "company", company));
    }

    public ApiResult rename(String realUrl, String baseURL) {
        return told(urls.call(realUrl, "rename", "baseURL", baseURL));
    }

    public ApiResult getBindInfo(String uri, String baseURL, String revealedAccount) {
        // Here baseURL is the address called and uri travels as a parameter, the reverse of
        // rename, which calls realUrl and sends baseURL as a parameter.
        return told(urls.call(baseURL, "getBindInfo", "uri", uri, "revealedAccount", revealedAccount));
    }
}
