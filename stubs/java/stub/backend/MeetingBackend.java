// Stand-in for the video-meeting service of the app's backend: a ring request for a mobile is
// kept as a pending call of that mobile until it is read.
package stub.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeetingBackend {

    /** Calls ringing per called mobile, oldest first. */
    public final Map<String, List<JSONObject>> ringing = new ConcurrentHashMap<>();

    public MeetingBackend(BackendServer server) {
        server.meeting = this;
        server.register("put_videomeeting_mng", r -> {
            String called = r.optString("calledmobile");
            if (called.isEmpty() || r.optString("callermobile").isEmpty()) {
                return BackendServer.failure("1", "caller and called mobile are needed");
            }
            JSONObject call = new JSONObject().put("caller", r.getString("callermobile"))
                    .put("conference", r.optString("conferencename"))
                    .put("meetingId", r.optString("meetingId"));
            ringing.computeIfAbsent(called, k -> new ArrayList<>()).add(call);
            return BackendServer.ok();
        });
    }
}
