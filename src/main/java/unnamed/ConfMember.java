package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One member of a conference as the backend lists it, keyed by mobile number.
 */
public class ConfMember implements Serializable {

    /** What the last member list did to this entry. */
    public enum MemberOp { add, change }

    public MemberOp op;
    public MemberOp memberOp;

    public String mobile = "";
    public String userId = "";
    public String name = "";
    public String userType = "";
    /** "1" online (in the conference), anything else offline. */
    public String state = "";
    /** "1" open, "0" closed. */
    public String micStatus = "";
    public String cameraStatus = "";
    /** The id of a pending request to speak. */
    public String applyId = "";

    public void fromJson(JSONObject json) {
        mobile = json.optString("mobile", mobile);
        userId = json.optString("userId", userId);
        name = json.optString("name", name);
        userType = json.optString("userType", userType);
        state = json.optString("state", state);
        micStatus = json.optString("micStatus", micStatus);
        cameraStatus = json.optString("cameraStatus", cameraStatus);
        applyId = json.optString("applyId", applyId);
    }

    /** Takes over the fields that the other entry carries. */
    public void merge(ConfMember other) {
        if (!TextUtils.isEmpty(other.userId)) userId = other.userId;
        if (!TextUtils.isEmpty(other.name)) name = other.name;
        if (!TextUtils.isEmpty(other.userType)) userType = other.userType;
        if (!TextUtils.isEmpty(other.state)) state = other.state;
        if (!TextUtils.isEmpty(other.micStatus)) micStatus = other.micStatus;
        if (!TextUtils.isEmpty(other.cameraStatus)) cameraStatus = other.cameraStatus;
        if (!TextUtils.isEmpty(other.applyId)) applyId = other.applyId;
    }

    public boolean isOnline() {
        return "1".equals(state);
    }

    public boolean isMicOn() {
        return "1".equals(micStatus);
    }

    public boolean isCameraOn() {
        return "1".equals(cameraStatus);
    }

    public void setMicState(String state) {
        micStatus = state;
    }

    public void setCameraState(String state) {
        cameraStatus = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelf() {
        return TextUtils.equals(mobile, AccountData.getInstance().getBindphonenumber());
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? mobile : name;
    }

    /** The short line that the conference's member map keeps for an online member. */
    public String getSummary() {
        return getDisplayName() + "|" + micStatus + "|" + cameraStatus;
    }
}
