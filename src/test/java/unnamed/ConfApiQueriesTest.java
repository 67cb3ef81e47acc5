package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralreno.oncon.data.AccountData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** K14: ConfApi's calls that no screen makes, called as a caller would, against state made by other requests. */
@RunWith(RobolectricTestRunner.class)
public class ConfApiQueriesTest {
    private static final String ME = "13800000000";
    private static final String HOST = "13900000001";

    @Test
    @SuppressWarnings("unchecked")
    public void conferenceListPassAccessModeReservationLivesAndMediaCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        AccountData.getInstance().setBindphonenumber(ME);
        AccountData.getInstance().setUsername(ME);
        AccountData.getInstance().setOnconUuid("uuid-me");
        ConfApi api = new ConfApi(app);

        // HOST's reserved conference, which this account enters by its first status query.
        JSONObject reservation = server.conf.reserveConference(HOST, "Weekly", "2999-01-01 10:00:00", "2999-01-01 11:00:00");
        ConfInfo conf = new ConfInfo();
        conf.confId = reservation.getString("confId");
        assertTrue(api.getConfInfo(conf).isSuccess());
        String other = server.conf.addConference("Elsewhere", HOST).getString("confId");

        ConfInfo asked = new ConfInfo();
        asked.confId = conf.confId;
        assertTrue(api.queryConfPass(asked).isSuccess());
        assertEquals(conf.confPass, asked.confPass);

        // The account's conferences: only the one it entered, with its host and members.
        List<ConfInfo> mine = (List<ConfInfo>) api.queryConfList().getData();
        assertEquals(1, mine.size());
        assertEquals(conf.confId, mine.get(0).confId);
        assertEquals(server.conf.conferences.get(conf.confId).getString("createTime"), mine.get(0).createTime);
        assertEquals(Arrays.asList(HOST, ME), Arrays.asList(mine.get(0).members.get(0).mobile, mine.get(0).members.get(1).mobile));

        // A member's access mode is kept; outside the conference it is refused.
        assertTrue(api.changeAccessMode(conf, "2").isSuccess());
        assertEquals("2", server.inConf.rooms.get(conf.confId).member(ME).getString("accessMode"));
        ConfInfo outside = new ConfInfo();
        outside.confId = other;
        assertFalse(api.changeAccessMode(outside, "2").isSuccess());

        // Live mode by a reservation: of this conference, not of another.
        String reserveId = reservation.getString("reserveId");
        ApiResult byReservation = api.queryUserLiveModeByReservation(conf.confId, false, "3", reserveId);
        assertTrue(byReservation.isSuccess());
        assertTrue(byReservation.getData() instanceof ConfInfo);
        assertFalse(api.queryUserLiveModeByReservation(other, false, "3", reserveId).isSuccess());

        // A reserved live's share: its text and its page.
        String reserved = ((JSONObject) new ApiUrls(app).reserveLive("Launch", ME, "2999-01-02 10:00:00",
                "2999-01-02 11:00:00", "Intro", "0", "", "0").getData()).getString("reserveId");
        ApiResult share = api.queryLiveShare(conf.confId, reserved);
        assertEquals("Watch \"Launch\": 2999-01-02 10:00:00", share.getData());
        assertEquals(ApiUrls.server + "/live/reserve/" + reserved, share.getShareUrl());

        // The conference's lives, started in its group: one on air, one ended.
        VideoLiveApi lives = new VideoLiveApi(app);
        VideoLiveInfo onAir = new VideoLiveInfo();
        onAir.groupId = conf.confId;
        onAir.liveName = "Keynote";
        VideoLiveInfo ended = new VideoLiveInfo();
        ended.groupId = conf.confId;
        ended.liveName = "Warm-up";
        VideoLiveInfo otherLive = new VideoLiveInfo();
        otherLive.groupId = other;
        assertTrue(lives.startLive(onAir).isSuccess() && lives.startLive(ended).isSuccess() && lives.startLive(otherLive).isSuccess());
        assertTrue(lives.endLive(ended).isSuccess() && lives.getLive(ended).isSuccess());
        assertTrue(api.queryLiveList(conf).isSuccess());
        assertEquals(1, conf.liveList.size());
        assertEquals("Keynote", conf.liveList.get(0).liveName);
        assertEquals(onAir.playUrl, conf.liveList.get(0).liveUrl);
        assertEquals(1, conf.unliveList.size());
        assertEquals(ended.liveId, conf.unliveList.get(0).liveId);
        assertEquals(ended.recordUrl, conf.unliveList.get(0).liveUrl);

        // A mobile this account rings into a meeting is a media call in progress until it is closed.
        assertTrue(new VideoConferenceRequest(app).callVideoConference(HOST, "Weekly", "").isSuccess());
        CallInfo call = new CallInfo();
        call.caller = ME;
        call.target = HOST;
        assertTrue(api.queryMediaCall(call).isSuccess());
        CallInfo reverse = new CallInfo();
        reverse.caller = HOST;
        reverse.target = ME;
        assertFalse(api.queryMediaCall(reverse).isSuccess());
        assertTrue(api.closeMediaCall(call).isSuccess());
        assertFalse(api.queryMediaCall(call).isSuccess());
    }
}
