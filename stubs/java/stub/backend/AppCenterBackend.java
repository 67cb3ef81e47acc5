// Stand-in for the app-center service of the app's backend: a catalogue of apps and classes, the
// apps each user installed (in order) and the apps each user opened (latest first), in memory.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppCenterBackend {

    /** opt_type of put_apps_install_opt: an app installed, or removed. */
    public static final String OPT_INSTALL = "1";
    public static final String OPT_REMOVE = "2";

    /** Apps by app_id; "attr_code" is the app's class, "recommend" marks a recommended app. */
    public final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** App classes: app_class_code, app_class_name, app_class_desc. */
    public final List<JSONObject> classes = new ArrayList<>();
    /** Advertisement images (id, url, messageurl) per enter code. */
    public final Map<String, JSONArray> ads = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> installed = new ConcurrentHashMap<>();
    public final Map<String, List<String>> used = new ConcurrentHashMap<>();

    public AppCenterBackend(BackendServer server) {
        server.appCenter = this;
        server.register("put_apps_install_opt", r -> {
            Set<String> mine = installed.computeIfAbsent(r.getString("user_mobile"), k -> new LinkedHashSet<>());
            JSONArray ops = r.getJSONArray("appid_list");
            for (int i = 0; i < ops.length(); i++) {
                JSONObject op = ops.getJSONObject(i);
                if (OPT_INSTALL.equals(op.getString("opt_type"))) {
                    mine.add(op.getString("appid"));
                } else {
                    mine.remove(op.getString("appid"));
                }
            }
            return BackendServer.ok();
        });
        server.register("get_user_ordered_apps", r -> BackendServer.ok().put("applist",
                list(installed.get(r.getString("user_mobile")))));
        server.register("set_app_use_record", r -> {
            if (!apps.containsKey(r.getString("appid"))) {
                return BackendServer.failure("1", "no such app");
            }
            used.computeIfAbsent(r.getString("user_mobile"), k -> new ArrayList<>()).add(0, r.getString("appid"));
            return BackendServer.ok();
        });
        server.register("get_user_app_used_record", r -> BackendServer.ok().put("applist",
                list(used.get(r.getString("user_mobile")) == null ? null
                        : new LinkedHashSet<>(used.get(r.getString("user_mobile"))))));
        server.register("get_all_applist", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject app : apps.values()) {
                if (r.getString("classname").equals(app.optString("attr_code"))) {
                    list.put(app);
                }
            }
            return BackendServer.ok().put("applist", list);
        });
        server.register("get_app_baseinfo", r -> BackendServer.ok().put("applist",
                list(java.util.Collections.singleton(r.getString("app_id_list")))));
        server.register("get_recommend_apps", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject app : apps.values()) {
                if (app.optBoolean("recommend")) {
                    list.put(app);
                }
            }
            return BackendServer.ok().put("list", list);
        });
        server.register("get_class_code", r -> BackendServer.ok().put("data", new JSONArray(classes)));
        server.register("get_mainpage_recommend_apps", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : classes) {
                list.put(new JSONObject().put("code", c.get("app_class_code"))
                        .put("name", c.get("app_class_name")).put("desc", c.get("app_class_desc")));
            }
            return BackendServer.ok().put("classlist", list);
        });
        server.register("get_advertisement_img", r -> {
            JSONArray list = ads.get(r.getString("entercode"));
            return BackendServer.ok().put("imglist", list == null ? new JSONArray() : list);
        });
        server.register("get_apporder_right", r -> apps.containsKey(r.getString("appid"))
                ? BackendServer.ok() : BackendServer.failure("1", "no such app"));
        server.register("m1_contact_primaryenterinfo", r -> BackendServer.ok()
                .put("enter_code", r.getString("enter_code")));
    }

    /** The known apps among the ids, in their order. */
    private JSONArray list(Iterable<String> ids) {
        JSONArray list = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                if (apps.containsKey(id)) {
                    list.put(apps.get(id));
                }
            }
        }
        return list;
    }
}
