package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result handed to a pay callback: a JSONObject whose put throws the unchecked JsonException.
 */
public class ResultJson extends JSONObject {

    @Override
    public ResultJson put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }
}
