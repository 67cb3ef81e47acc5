// Stand-in for the video-meeting service of the app's backend: a ring request for a mobile is
// kept as a pending call of that mobile until it is read or closed (the media calls in progress).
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
        // A media call in progress is a ring from caller to target that has not been closed.
        server.register("media_call_doing_query", r -> {
            JSONObject call = call(r);
            return call == null ? BackendServer.failure("1", "No call in progress")
                    : BackendServer.ok().put("caller", call.get("caller")).put("target", r.getString("target"));
        });
        server.register("media_call_doing_close", r -> {
            JSONObject call = call(r);
            if (call == null) {
                return BackendServer.failure("1", "No call in progress");
            }
            ringing.get(r.getString("target")).remove(call);
            return BackendServer.ok();
        });
    }

    private JSONObject call(JSONObject r) throws Exception {
        for (JSONObject call : ringing.getOrDefault(r.getString("target"), new ArrayList<>())) {
            if (call.getString("caller").equals(r.getString("caller"))) {
                return call;
            }
        }
        return null;
    }
}
