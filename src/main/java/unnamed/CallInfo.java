package unnamed;

import org.json.JSONObject;

/**
 * A media call in progress between a caller and a target.
 */
public class CallInfo {

    public String caller = "";
    public String target = "";
    public String closeCall = "";
    public String callType = "";

    public void fromJson(JSONObject json) {
        caller = json.optString("caller", caller);
        target = json.optString("target", target);
        callType = json.optString("callType", callType);
    }
}
