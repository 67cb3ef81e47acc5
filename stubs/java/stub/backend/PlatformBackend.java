// Stand-in for the platform service of the app's backend: scenario tips, platform config and the
// install package hash, kept in memory per case type and app id.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformBackend {

    /** Tips per case type. */
    public final Map<String, JSONArray> tips = new ConcurrentHashMap<>();
    /** Config entries (name -> value) per app id. */
    public final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** Install package hash per "appId/appVersion". */
    public final Map<String, String> packageSha = new ConcurrentHashMap<>();

    public PlatformBackend(BackendServer server) {
        server.platform = this;
        server.register("query_tip_list_by_case", r -> {
            JSONArray list = tips.get(r.getString("caseType"));
            return BackendServer.ok().put("datas", list == null ? new JSONArray() : list);
        });
        server.register("queryPlatformConfig", r -> {
            JSONObject config = configs.get(r.getString("appId"));
            JSONArray datas = new JSONArray();
            if (config != null) {
                for (String name : config.keySet()) {
                    datas.put(new JSONObject().put("name", name).put("value", config.get(name)));
                }
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("query_installpkg_info", r -> {
            String sha = packageSha.get(r.getString("appId") + "/" + r.getString("appVersion"));
            return sha == null ? BackendServer.failure("1", "no such package")
                    : BackendServer.ok().put("sha256", sha);
        });
    }
}
