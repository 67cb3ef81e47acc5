/*
 * Tests RecordManager.loadRecord against a stub conference on the server. The first load of a
 * share id returns null and delivers the ConfInfo later through the callback. A repeat load
 * returns the cached info directly and sends no new request. A wrong password delivers nothing and
 * caches nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralreno.oncon.data.AccountData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    @Test
    public void shareInfoIsFetchedOnceThenServedFromTheUsersCache() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject conf = server.conf.addConference("Weekly", "13800000001");
        AccountData.getInstance().setUsername("u-record");
        RecordManager manager = new RecordManager(RuntimeEnvironment.getApplication());
        BlockingQueue<ConfInfo> loaded = new LinkedBlockingQueue<>();

        // The first load returns null at once, and the result comes through the callback into
        // `loaded` within ten seconds.
        assertNull(manager.loadRecord("share-1", conf.getString("confPass"), loaded::add));
        ConfInfo info = loaded.poll(10, TimeUnit.SECONDS);
        assertEquals(conf.getString("confId"), info.confId);
        assertEquals("Weekly", info.confName);
        // The request count is saved here so the next call can be shown to send none.
        int sent = server.requests.size();
        // The second load of "share-1" returns the same info synchronously, straight from the
        // cache.
        assertEquals(info, manager.loadRecord("share-1", conf.getString("confPass"), loaded::add));
        assertEquals(sent, server.requests.size());

        // "000000000" does not match the conference, so no callback arrives within one second and
        // "share-2" stays out of the cache.
        assertNull(manager.loadRecord("share-2", "000000000", loaded::add));
        assertNull(loaded.poll(1, TimeUnit.SECONDS));
        assertNull(manager.cache.get("share-2"));
    }
}
