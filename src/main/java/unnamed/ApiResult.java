package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One backend reply: status "0" is a success, message is the reply's "desc", data is the whole reply
 * JSON (or what the API class put there), object/objects hold what the API class parsed from it.
 */
public class ApiResult implements Serializable {

    public static final String SUCCESS = "0";

    private String status;
    private String desc;
    private transient Object data;
    private transient Object object;
    private String shareUrl;
    public List objects;

    public boolean isSuccess() {
        return SUCCESS.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The reply's status code, which the payment code compares with its error codes. */
    public String getCode() {
        return status;
    }

    public String getMessage() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** The "datas" array of the reply, or null. */
    public JSONArray getArray() {
        return data instanceof JSONObject ? ((JSONObject) data).optJSONArray("datas") : null;
    }

    public void setObjects(List objects) {
        this.objects = objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = java.util.Arrays.asList(objects);
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
