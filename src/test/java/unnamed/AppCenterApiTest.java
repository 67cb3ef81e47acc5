/*
 * Robolectric tests of AppCenterApi against a stub backend that setUp starts, after binding an
 * account number and seeding two apps. Install, remove and use reports change what the fetch calls
 * return, and each parsed list arrives as the first entry of ApiResult.objects. The second test
 * seeds ads and classes directly on the stub and checks their parsing, including a class whose
 * missing fields fail the whole call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AppCenterBackend;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppCenterApiTest {

    BackendServer server;
    AppCenterApi api;

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        api = new AppCenterApi(context);
        AccountData.getInstance().setBindphonenumber("13800000001");
        // a1 carries a class code and a comm_param that later fetches return; a2 has only an id
        // and a name.
        server.appCenter.apps.put("a1", new JSONObject().put("app_id", "a1").put("app_name", "Notes")
                .put("attr_code", "office").put("comm_param", "p=1"));
        server.appCenter.apps.put("a2", new JSONObject().put("app_id", "a2").put("app_name", "Maps"));
    }

    static List<PersonAppData> apps(ApiResult ar) {
        // Unchecked cast; the first object is expected to be a list of PersonAppData.
        return (List<PersonAppData>) ar.objects.get(0);
    }

    @Test
    public void installedAndOpenedAppsComeBackInTheirLists() {
        assertTrue(api.reportAppInstall(List.of(new String[] {"a1", AppCenterBackend.OPT_INSTALL},
                new String[] {"a2", AppCenterBackend.OPT_INSTALL})).isSuccess());
        // Removing a2 leaves a1 as the only ordered app, and its comm_param comes back as param.
        api.reportAppInstall(List.<String[]>of(new String[] {"a2", AppCenterBackend.OPT_REMOVE}));
        List<PersonAppData> ordered = apps(api.fetchOrderedApps());
        assertEquals(1, ordered.size());
        assertEquals("p=1", ordered.get(0).param);

        api.reportAppUse("2026-01-01 10:00:00", "a1");
        api.reportAppUse("2026-01-01 10:05:00", "a2");
        // A use report for an app the stub does not know fails.
        assertFalse(api.reportAppUse("2026-01-01 10:06:00", "zz").isSuccess());
        // a2, reported after a1, comes first in the used list.
        assertEquals("a2", apps(api.fetchUsedApps()).get(0).app_id);
        // a1's attr_code "office" lets it be found by class.
        assertEquals("Notes", apps(api.fetchAppsByClass("office")).get(0).app_name);
        assertEquals(1, apps(api.fetchAppBaseInfo("a1")).get(0).location);
        assertTrue(api.checkAppOrderRight("a1", "e1").isSuccess());
        assertFalse(api.checkAppOrderRight("zz", "e1").isSuccess());
        int sent = server.requests.size();
        // A pair holding only an app id, without an operation, fails before any request reaches
        // the stub, so the request count stays the same.
        assertFalse(api.reportAppInstall(List.<String[]>of(new String[] {"a1"})).isSuccess());
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void rawRepliesParseAdsAndClassesAndAMissingKeyFailsTheClassCall() throws Exception {
        server.appCenter.ads.put("e1", new JSONArray().put(new JSONObject().put("id", "ad1")
                .put("url", "http://img/1.png").put("messageurl", "http://ad/1")));
        // Ads are looked up on the stub by the "e1" key that was passed in.
        List<AppAdData> ads = (List<AppAdData>) api.fetchAdImages("e1", "c").objects.get(0);
        assertEquals("http://ad/1", ads.get(0).messageurl);

        server.appCenter.classes.add(new JSONObject().put("app_class_code", "office")
                .put("app_class_name", "Office").put("app_class_desc", "Work"));
        ApiResult ar = api.fetchClassCodes();
        // Status reads "0" while every class has a code, a name and a description.
        assertEquals("0", ar.getStatus());
        assertEquals("Office", ((List<AppClassData>) ar.objects.get(0)).get(0).name);
        assertEquals("Work", ((List<AppClassData>) api.fetchMainpageClasses().objects.get(0)).get(0).desc);

        // A class with only a code fails the whole call, status "1" with no objects, even though
        // the complete class is still listed.
        server.appCenter.classes.add(new JSONObject().put("app_class_code", "bad"));
        ApiResult bad = api.fetchClassCodes();
        assertEquals("1", bad.getStatus());
        assertNull(bad.objects);
    }
}
