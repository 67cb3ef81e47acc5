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
        shareStatus = json.optString("shareStatus", shareStatus);
        rtmpUrl = json.optString("rtmpUrl", rtmpUrl);
        webrtcUrl = json.optString("webrtcUrl", webrtcUrl);
    }

    /** Takes over the fields that the other entry carries. */
    public void merge(ConfMember other) {
        if (!TextUtils.isEmpty(other.userId)) userId = other.userId;
        if (!TextUtils.isEmpty(other.name)) name = other.name;
        if (!TextUtils.isEmpty(other.userType)) userType = other.userType;
        if (!TextUtils.isEmpty(other.state)) state = other.state;
        if (!TextUtils.isEmpty(other.micStatus)) micStatus = other.micStatus;
        if (!TextUtils.isEmpty(other.cameraStatus)) cameraStatus = other.cameraStatus;
        applyId = other.applyId;
        shareStatus = other.shareStatus;
        rtmpUrl = other.rtmpUrl;
        webrtcUrl = other.webrtcUrl;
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

    /** "1" while this member shares the screen. */
    public String shareStatus = "";
    /** Where this member's camera or share can be pulled, by RTMP and by WebRTC. */
    public String rtmpUrl = "";
    public String webrtcUrl = "";

    public boolean isSharing() {
        return "1".equals(shareStatus);
    }

    public boolean isInCall() {
        return isOnline();
    }

    /** Being called into the conference. */
    public boolean isCalling() {
        return "2".equals(state);
    }

    /** Invited, not yet answered. */
    public boolean isWaiting() {
        return "3".equals(state);
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getWebRtcUrl() {
        return webrtcUrl;
    }

    public String getVideoUrl() {
        return TextUtils.isEmpty(rtmpUrl) ? webrtcUrl : rtmpUrl;
    }

    /** The member has no stream for a player of this type. */
    public boolean isVideoTypeMismatched(VideoType type) {
        return VideoType.WebRtc == type && TextUtils.isEmpty(webrtcUrl);
    }
}
