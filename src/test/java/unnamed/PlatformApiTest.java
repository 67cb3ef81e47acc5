package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformApiTest {

    BackendServer server;
    Context context;

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configDropsEmptyEntriesShaNeedsAKnownPackageAndTipsNeedACase() throws Exception {
        assertEquals("1", new PlatformApi(context).fetchTipsByCase("").getStatus());
        assertEquals(0, server.requests.size());
        server.platform.configs.put(context.getPackageName(), new JSONObject().put("theme", "dark").put("logo", ""));
        Map<String, String> config = (Map<String, String>) new PlatformApi(context).fetchPlatformConfig().getObject();
        assertEquals(Map.of("theme", "dark"), config);

        ApiResult missing = new PlatformApi(context).fetchInstallPkgSha();
        assertFalse(missing.isSuccess());
        assertNull(missing.getObject());
        server.platform.packageSha.put(context.getPackageName() + "/" + AppConfig.appVersion, "ab12");
        assertEquals("ab12", new PlatformApi(context).fetchInstallPkgSha().getObject());
    }

    @Test
    public void videoMeetingRingsTheCalledMobileWithTheMeetingIdInVersionTwo() throws Exception {
        AccountData.getInstance().setBindphonenumber("13800000001");
        ApiResult ar = new VideoConferenceRequest(context).invokeVideoConference("13900000002", "Weekly", "e1", "m-7");
        assertTrue(ar.isSuccess());
        JSONObject call = server.meeting.ringing.get("13900000002").get(0);
        assertEquals("13800000001", call.getString("caller"));
        assertEquals("", call.getString("meetingId"));

        AppConfig.versionOneStr = "2.0";
        try {
            new VideoConferenceRequest(context).invokeVideoConference("13900000002", "Weekly", "e1", "m-7");
        } finally {
            AppConfig.versionOneStr = "1.0";
        }
        assertEquals("m-7", server.meeting.ringing.get("13900000002").get(1).getString("meetingId"));
        assertFalse(new VideoConferenceRequest(context).callVideoConference("", "Weekly", "e1").isSuccess());
    }
}
