// Stand-in for the conference share-info request of the app's backend: a conference looked up by
// its number among the conferences of ConfBackend.
package stub.backend;

import org.json.JSONObject;

public class ShareInfoBackend {

    public ShareInfoBackend(BackendServer server) {
        server.register("video_conf_info_for_share", r -> {
            for (JSONObject conf : server.conf.conferences.values()) {
                if (conf.getString("confPass").equals(r.optString("confPass"))) {
                    return BackendServer.ok().put("confId", conf.getString("confId"))
                            .put("confPass", conf.getString("confPass")).put("confName", conf.getString("confSubject"))
                            .put("meetingId", conf.getString("meetingId"));
                }
            }
            return BackendServer.failure("1", "No conference has this number");
        });
    }
}
