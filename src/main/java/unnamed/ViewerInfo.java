package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

/** A member who watched (or did not watch) a live, and the view record sent by videolive_view. */
public class ViewerInfo implements Serializable {

    public String liveId;
    public String viewer;
    public String viewType;
    public String res;
    public String referer;
    public String deviceId;

    public void parse(JSONObject obj) {
        viewer = obj.optString("viewer", viewer);
        viewType = obj.optString("viewType", viewType);
    }
}
