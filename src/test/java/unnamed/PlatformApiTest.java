/*
 * Tests PlatformApi and VideoConferenceRequest against a stub BackendServer, which records every
 * request and answers from maps the tests fill in. Each test first shows a call failing or being
 * refused, then seeds the matching server state and shows the same call succeeding. The video test
 * also flips the static AppConfig.versionOneStr to compare what the server receives under each
 * version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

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
        // A fresh stub server is started before each test, so recorded requests and seeded maps
        // start empty.
        server = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configIsAskedForThisPackageShaNeedsAKnownPackageAndTipsNeedACase() throws Exception {
        // An empty case is turned down with status "1" without reaching the server, which the
        // request count of zero on the next line confirms.
        assertEquals("1", new PlatformApi(context).fetchTipsByCase("").getStatus());
        assertEquals(0, server.requests.size());
        // Platform configs are looked up by package name, so this entry is the one the next fetch
        // finds.
        server.platform.configs.put(context.getPackageName(), new JSONObject().put("theme", "dark").put("logo", ""));
        assertTrue(new PlatformApi(context).fetchPlatformConfig().isSuccess());
        assertEquals(context.getPackageName(), server.requestsOfType("queryPlatformConfig").get(0).getString("appId"));

        // The server knows the hash only for this package at this version.
        assertFalse(new PlatformApi(context).fetchInstallPkgSha().isSuccess());
        // The same call failed just above, so its success below depends on this exact
        // "<package>/<appVersion>" key.
        server.platform.packageSha.put(context.getPackageName() + "/" + AppConfig.appVersion, "ab12");
        assertTrue(new PlatformApi(context).fetchInstallPkgSha().isSuccess());
    }

    @Test
    public void videoMeetingRingsTheCalledMobileWithTheMeetingIdInVersionTwo() throws Exception {
        // The caller number comes from this AccountData singleton value, as the "caller" field
        // checked below shows.
        AccountData.getInstance().setBindphonenumber("13800000001");
        ApiResult ar = new VideoConferenceRequest(context).invokeVideoConference("13900000002", "Weekly", "e1", "m-7");
        assertTrue(ar.isSuccess());
        JSONObject call = server.meeting.ringing.get("13900000002").get(0);
        assertEquals("13800000001", call.getString("caller"));
        // With versionOneStr at "1.0", the meeting id "m-7" is not passed on, and the ring carries
        // an empty one.
        assertEquals("", call.getString("meetingId"));

        // versionOneStr is static, so the finally block puts "1.0" back even if the call throws,
        // and later tests still see the first version.
        AppConfig.versionOneStr = "2.0";
        try {
            new VideoConferenceRequest(context).invokeVideoConference("13900000002", "Weekly", "e1", "m-7");
        } finally {
            AppConfig.versionOneStr = "1.0";
        }
        assertEquals("m-7", server.meeting.ringing.get("13900000002").get(1).getString("meetingId"));
        // An empty callee fails without a ring.
        assertFalse(new VideoConferenceRequest(context).callVideoConference("", "Weekly", "e1").isSuccess());
    }
}
