/*
 * Builds a version 1.0 user_registered_query request with the stored username and the mobile,
 * sends it to ApiUrls.baseUrl through the base service, and maps the reply to one of three status
 * strings.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the backend whether a number has an account (user_registered_query).
 */
public class CircleQuery extends BaseApiService {

    public static final String REGISTERED = "registered";
    public static final String UNREGISTERED = "unregistered";
    public static final String FAILED = "failed";

    private final String username;

    public CircleQuery(Context context, String username) {
        super(context);
        this.username = username;
    }

    public String queryRegistered(String mobile) throws Exception {
        JSONObject request = buildRequest("1.0", "user_registered_query");
        request.put("username", username);
        request.put("mobile", mobile);
        ApiResult result = sendRequest(ApiUrls.baseUrl, "user_registered_query", "1.0", request);
        if (!result.isSuccess()) {
            return FAILED;
        }
        // A successful reply's data must be a JSONObject; a "registered" value other than "1", or
        // none at all, gives UNREGISTERED.
        return "1".equals(((JSONObject) result.getData()).optString("registered")) ? REGISTERED : UNREGISTERED;
    }
}
