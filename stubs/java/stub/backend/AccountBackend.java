// Stand-in for the account and sign-in service behind RequestController's calls. Sign-in is not
// rebuilt: every call is answered as done. What a call sends (less the envelope) is kept in the
// user's profile, and every reply carries that profile, so what was saved is read back.
package stub.backend;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountBackend {

    /** The request types of the account calls. */
    public static final List<String> TYPES = Arrays.asList("fetch", "lookup", "tag", "remove", "postParams",
            "getWithToken", "syncWithMode", "syncPersonalContacts", "saveRecord", "uploadAvatar", "logout", "getCode",
            "uploadTopContacts", "getProfile", "getSettings", "send", "getDefault", "backup", "getPhone", "verify",
            "addFullRecord", "addRecord", "follow", "saveContacts", "upload", "syncContacts", "validate", "getInfo",
            "getPrivacy", "update", "modify", "changePassword", "savePrivateConfig", "syncAll", "bind", "syncData",
            "queryStatus", "check", "notifyServer", "refresh", "getAccount", "search", "delete", "getDetail", "reset",
            "signIn", "signUp", "getUserInfo", "saveWorkExperience", "saveEduExperience", "updateEduExperience",
            "getRelation", "updateWorkExperience", "getPaged", "saveBaseInfo", "getByRange", "getWithType", "invite",
            "getContactCard", "updateProfile", "updateAccountInfo", "rename", "getBindInfo", "sendMessage");

    private static final List<String> ENVELOPE = Arrays.asList("id", "version", "type", "action", "appid",
            "enter_code", "fromusername");

    /** Profiles by the user's bound phone. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    public AccountBackend(BackendServer server) {
        server.account = this;
        for (String type : TYPES) {
            server.register(type, this::answer);
        }
    }

    private JSONObject answer(JSONObject request) throws Exception {
        JSONObject profile = profiles.computeIfAbsent(request.optString("fromusername"), k -> new JSONObject());
        synchronized (profile) {
            for (String key : request.keySet()) {
                if (!ENVELOPE.contains(key)) {
                    profile.put(key, request.get(key));
                }
            }
            return BackendServer.ok().put("profile", new JSONObject(profile.toString()));
        }
    }
}
