package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON text helpers.
 */
public class JsonUtil {

    /** The JSON value the text holds (a JSONObject, JSONArray, String, number or boolean). */
    public static Object parse(String text) {
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /** The JSON object the text holds, or null when it holds none. */
    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
