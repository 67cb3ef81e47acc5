package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A live of a conference, as video_conf_get_live_list lists it.
 */
public class LiveInfo implements Serializable {

    public String liveId = "";
    public String liveName = "";
    public String liveUrl = "";

    public void fromJson(JSONObject json) {
        liveId = json.optString("liveId");
        liveName = json.optString("liveName");
        liveUrl = json.optString("liveUrl");
    }
}
