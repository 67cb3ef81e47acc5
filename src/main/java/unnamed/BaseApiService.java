/*
 * Builds the JSON envelope each backend request starts with, posts it over HTTP and turns the
 * reply into an ApiResult. buildRequest fills the envelope from the account, the app's preferences
 * and a counter shared by the whole process. sendRequest hands the body to sendRawRequest, which
 * POSTs it and reads the text through readText, then parses that text into status, description and
 * data. The other build and request methods return what buildRequest and sendRequest return.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the backend clients: builds the request envelope and POSTs it as JSON. The reply's "status"
 * and "desc" become the ApiResult's status and message, and the whole reply its data.
 */
public class BaseApiService {

    private static final String TAG = "BaseApiService";
    /**
     * Shared by every instance and started at the current time in milliseconds; incrementAndGet
     * gives each request a distinct id, even across threads.
     */
    private static final AtomicLong requestId = new AtomicLong(System.currentTimeMillis());

    protected Context context;

    public BaseApiService(Context context) {
        this.context = context;
    }

    public static String getLoginUuid() {
        return AccountData.getInstance().getOnconUuid();
    }

    public long nextRequestId() {
        return requestId.incrementAndGet();
    }

    public String newRequestId() {
        return String.valueOf(nextRequestId());
    }

    public String getAppId() {
        return context.getPackageName();
    }

    /** The envelope every request starts with: id, version, type, action, appid, enter code, user. */
    public JSONObject buildRequest(String version, String type) {
        JSONObject request = new JSONObject();
        // A failure while filling the envelope is logged and the envelope is returned as far as it
        // got, so callers never receive null.
        try {
            request.put("id", newRequestId());
            request.put("version", version);
            request.put("type", type);
            request.put("action", "request");
            request.put("appid", getAppId());
            request.put("enter_code", MyApplication.getInstance().preferences.getEnterCode());
            request.put("fromusername", AccountData.getInstance().getBindphonenumber());
        } catch (Exception e) {
            Log.error(e);
        }
        return request;
    }

    /**
     * This and the five builders after it return buildRequest's envelope unchanged.
     */
    public JSONObject buildBaseRequest(String version, String type) {
        return buildRequest(version, type);
    }

    public JSONObject buildRequestBody(String version, String type) {
        return buildRequest(version, type);
    }

    public JSONObject createRequestBody(String version, String type) {
        return buildRequest(version, type);
    }

    public JSONObject buildInstallRequest(String version, String type) {
        return buildRequest(version, type);
    }

    public JSONObject buildAppRequest(String version, String type) {
        return buildRequest(version, type);
    }

    public JSONObject buildContactRequest(String version, String type) {
        return buildRequest(version, type);
    }

    public ApiResult sendRequest(String url, String type, String version, JSONObject body) {
        ApiResult result = new ApiResult();
        String reply = sendRawRequest(url, type, version, body);
        // No reply text: status "-1", with no description or data set here.
        if (reply == null) {
            result.setStatus("-1");
            return result;
        }
        try {
            JSONObject json = new JSONObject(reply);
            // A reply without "status" also counts as "-1", and desc defaults to the empty string.
            // Data is the whole parsed reply, so callers can read any other field from it.
            result.setStatus(json.optString("status", "-1"));
            result.setDesc(json.optString("desc", ""));
            result.setData(json);
        } catch (Exception e) {
            Log.error(TAG, "bad reply to " + type, e);
            // Text that is not a JSON object also gives "-1", and the data stays unset.
            result.setStatus("-1");
        }
        return result;
    }

    public ApiResult request(String url, String type, String version, JSONObject body) {
        return sendRequest(url, type, version, body);
    }

    /** POSTs the body and returns the reply text, or null when the server cannot be reached. */
    public String sendRawRequest(String url, String type, String version, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the body before the reply is read from the same
            // connection.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any failure, including an error status that makes getInputStream throw, is logged
            // and gives null.
            return readText(conn);
        } catch (Exception e) {
            Log.error(TAG, type + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The whole reply text of the connection, as UTF-8. */
    static String readText(HttpURLConnection conn) throws java.io.IOException {
        // Collects all bytes first and decodes them once, so a UTF-8 character split across two
        // 4096-byte reads still decodes correctly. The loop ends when read returns -1 at the end
        // of the stream.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
