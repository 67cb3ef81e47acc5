package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One conference (the in-conference code also calls it ConfSession): its ids, modes and members as
 * the backend reports them.
 */
public class ConfInfo implements Serializable {

    /** At most this many member videos may be pinned at once. */
    public static int maxLockVideoCount = 4;

    public String confId = "";
    public String confPass = "";
    public String confName = "";
    public String meetingId = "";
    public String serialNum = "";
    public String confStatus = "";
    /** "1" audio, "2" video. */
    public String confMode = "1";
    /** "0" free, "1" muted on join, "2" forced mute. */
    public String muteMode = "0";
    /** "1" open, "0" locked, "2" only allowed members may join. */
    public String joinMode = "1";
    public String meetingHost = "";
    public String meetingHostFirst = "";
    public String hostState = "";
    public String shareScreenRight = "1";
    public String firstEnterHost = "1";
    public String recordableList = "";
    public String recordRight = "";
    public String recordState = "";
    public String recorder = "";
    public String confSubject = "";
    public String createTime = "";
    public String shareMobile = "";
    public String mainScreen = "";
    public String meetingVoiceUrl = "";
    public String meetingVoiceUrl2 = "";
    public String meetingLiveState = "0";
    public String memberJoinMode = "";
    public int joinSpanModeTime;
    public int webRtcNum;
    public String liveUrl = "";
    public String liveUrl2 = "";
    public String confUrl = "";
    public String shareScreenMsgReport = "";
    public boolean enableWebrtcPushStream;
    public String justAllowJoinJson = "";
    public int onlineCount;
    public int offlineCount;
    public int memberCount;
    public boolean videoConf;
    public boolean muteOnJoin;
    public boolean handRaised;
    /** The last screen-share operation and who shares. */
    public String shareOp = "";
    public String sharerNumber = "";
    /** The member shown large. */
    public String selected = "";
    /** Where the own screen share is published. */
    public String streamUrl = "";

    public List<ConfMember> members = new ArrayList<>();
    /** Online members by mobile, with their summary line. */
    public Map<String, String> memberMap = new HashMap<>();
    public List<LiveInfo> liveList = new ArrayList<>();
    public List<LiveInfo> unliveList = new ArrayList<>();
    public List<String> liveUserIds = new ArrayList<>();
    public Set<String> lockedVideos = new HashSet<>();

    /** Whether the member joins by watching the conference's live stream ("1") rather than taking part ("2"). */
    public boolean isLiveMode() {
        return "1".equals(memberJoinMode);
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void fromJson(JSONObject json) {
        confId = json.optString("confId", confId);
        confPass = json.optString("confPass", confPass);
        confName = json.optString("confName", confName);
        meetingId = json.optString("meetingId", meetingId);
        liveUrl = json.optString("liveUrl", liveUrl);
    }

    public ConfMember findMember(String mobile) {
        for (ConfMember member : members) {
            if (TextUtils.equals(member.mobile, mobile)) {
                return member;
            }
        }
        return null;
    }

    public ConfMember getMember(String mobile) {
        return findMember(mobile);
    }

    public ConfMember getMemberByNumber(String mobile) {
        return findMember(mobile);
    }

    public List<ConfMember> getMembers() {
        return members;
    }

    /** The members online, as the last page total tells. */
    public int getTotalCount() {
        return onlineCount;
    }

    /** Drops members that the last lists marked neither added nor changed. */
    public void refreshMembers() {
        List<ConfMember> kept = new ArrayList<>();
        for (ConfMember member : members) {
            if (member.op != null) {
                kept.add(member);
            }
            member.op = null;
        }
        members = kept;
    }

    /** The host's member entry. */
    public ConfMember getHost() {
        return findMember(meetingHost);
    }

    public void setHost(ConfMember member, boolean host) {
        if (member == null) {
            return;
        }
        if (host) {
            meetingHost = member.mobile;
        } else if (TextUtils.equals(meetingHost, member.mobile)) {
            meetingHost = "";
        }
    }

    public boolean isHost(String mobile) {
        return !TextUtils.isEmpty(mobile) && TextUtils.equals(meetingHost, mobile);
    }

    public boolean isCoHost(String mobile) {
        return !TextUtils.isEmpty(mobile) && TextUtils.equals(meetingHostFirst, mobile) && !isHost(mobile);
    }

    public boolean isManager(String mobile) {
        return isHost(mobile) || isCoHost(mobile);
    }

    /** This account may not manage the conference. */
    public boolean isMemberRestricted() {
        return !isManager(AccountData.getInstance().getBindphonenumber());
    }

    public int getConfType() {
        return "2".equals(confMode) ? 2 : 1;
    }

    public void setConfMode(String op) {
        if ("confirmMuteAll".equals(op)) {
            muteMode = "1";
        } else if ("confirmMuteAllForce".equals(op)) {
            muteMode = "2";
        } else if ("cancelMute".equals(op)) {
            muteMode = "0";
        } else if ("openJoinMember".equals(op)) {
            joinMode = "1";
        } else if ("closeJoinMember".equals(op)) {
            joinMode = "0";
        }
        muteOnJoin = !"0".equals(muteMode);
    }

    public boolean isForceMute() {
        return "2".equals(muteMode);
    }

    public boolean isJoinLocked() {
        return "0".equals(joinMode);
    }

    public boolean isJustAllowJoin() {
        return "2".equals(joinMode);
    }

    public void setShareMobile(String mobile) {
        shareMobile = mobile;
        // The sharer the conference screen follows.
        sharerNumber = mobile;
    }

    public void setMainScreen(String mobile) {
        mainScreen = mobile;
    }

    public boolean isMainScreen(String mobile) {
        return !TextUtils.isEmpty(mobile) && TextUtils.equals(mainScreen, mobile);
    }

    public boolean isScreenSharing() {
        return !TextUtils.isEmpty(shareMobile);
    }

    public boolean isScreenShareActive() {
        return isScreenSharing() || !TextUtils.isEmpty(sharerNumber);
    }

    public boolean isVideoOpened(ConfMember member) {
        return member != null && member.isCameraOn();
    }

    public void select(String mobile) {
        selected = mobile;
    }

    public boolean isSelected(String mobile) {
        return TextUtils.equals(selected, mobile);
    }

    public boolean isVideoLocked(ConfMember member) {
        return lockedVideos.contains(member.mobile);
    }

    public void lockVideo(ConfMember member) {
        lockedVideos.add(member.mobile);
    }

    public void unlockVideo(ConfMember member) {
        lockedVideos.remove(member.mobile);
    }

    public int getLockedVideoCount() {
        return lockedVideos.size();
    }

    /** Keeps the pinned videos of this conference across screens. */
    public void saveVideoLocks() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("conf_video_locks", Context.MODE_PRIVATE);
        prefs.edit().putStringSet(confId, new HashSet<>(lockedVideos)).apply();
    }

    // In-conference state, as the conference screen reads and sets it.

    /** How the video panel shows the members. */
    public enum VideoMode { speech, grid, lock }

    public VideoMode videoMode = VideoMode.speech;
    /** "1": the conference audio runs over the SIP call; "2": visitor, the audio is played from meetingVoiceUrl. */
    public String audioMode = "1";
    public boolean inCall;
    public boolean cameraOn;
    public boolean cameraOpened;
    public boolean micOn;
    public boolean sharing;
    public boolean sipVideo;

    public boolean isSpeechMode() {
        return VideoMode.speech == videoMode;
    }

    public boolean isGridMode() {
        return VideoMode.grid == videoMode;
    }

    public boolean isLockMode() {
        return VideoMode.lock == videoMode;
    }

    public boolean isVisitorMode() {
        return "2".equals(audioMode);
    }

    public boolean isSipAudio() {
        return "1".equals(audioMode);
    }

    public boolean isSipVideo() {
        return sipVideo;
    }

    public boolean isRtc() {
        return enableWebrtcPushStream;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    /** Where this member's camera is pushed. */
    public String getPushUrl() {
        return liveUrl;
    }

    public boolean hasScreenShare() {
        return isScreenShareActive();
    }

    public boolean isLiving() {
        return "1".equals(meetingLiveState);
    }

    public boolean hasLive() {
        return isLiving();
    }

    /** A muted member moves to visitor only when the conference gives a span time. */
    public boolean isSwitchDisabled() {
        return joinSpanModeTime <= 0;
    }

    /** How long a muted member stays on the SIP call before moving to visitor (joinSpanModeTime, seconds). */
    public long getSwitchDelay() {
        return joinSpanModeTime * 1000L;
    }

    /** The member shown in the speaker view. */
    public String currentMobile = "";
    /** The member last heard talking. */
    public String talkingMobile = "";

    public void setCurrentMobile(String mobile) {
        currentMobile = mobile == null ? "" : mobile;
    }

    public boolean isStarted() {
        return "1".equals(confStatus);
    }

    public boolean isRtmp() {
        return !isRtc();
    }

    /** Video is shown (a video conference), not audio only. */
    public boolean isVideoMode() {
        return videoConf;
    }

    /** An audio conference with a screen share. */
    public boolean isVoiceSharing() {
        return !videoConf && isScreenSharing();
    }

    public boolean isTalking(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.equals(talkingMobile);
    }

    /** The member's camera is on and its stream can be played. */
    public boolean canShowVideo(ConfMember member) {
        return member != null && member.isCameraOn() && !TextUtils.isEmpty(member.getVideoUrl());
    }

    /** The paged grid's rows and columns. */
    public static int gridRows = 2;
    public static int gridColumns = 2;

    /** The members in the call, as the grid lists them when not all are shown. */
    public List<ConfMember> getActiveMembers() {
        List<ConfMember> active = new ArrayList<>();
        for (ConfMember member : members) {
            if (member.isInCall()) {
                active.add(member);
            }
        }
        return active;
    }
}
