/*
 * Wraps three account-service requests as thin calls to ApiUrls.call. Each call passes an optional
 * address, the request name, and then alternating parameter names and values. The ApiResult comes
 * back to the caller unchanged.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;

import java.util.HashMap;

/**
 * Contact requests of the account service: invitations, contact cards and the profile.
 */
public class ContactApi {
    private final ApiUrls urls;

    public ContactApi(Context context) {
        urls = new ApiUrls(context);
    }

    public ApiResult invite(String realUrl, String phoneNo) {
        return urls.call(realUrl, "invite", "phoneNo", phoneNo);
    }

    public ApiResult getContactCard(String uri, String filedir, String imgData) {
        // Passes null as the address, while the other two requests pass the caller's realUrl.
        return urls.call(null, "getContactCard", "uri", uri, "filedir", filedir, "imgData", imgData);
    }

    public ApiResult updateProfile(String uri, String realUrl, String name, String contactId, int authentication,
                                   String isBind, String isShare, HashMap<String, CompanyData> workExp,
                                   UI_ActivityLocationInfo location, String eduExp) {
        // The work experience goes out under the key "companies" rather than its own parameter
        // name. authentication is the only int among these values.
        return urls.call(realUrl, "updateProfile", "uri", uri, "name", name, "contactId", contactId,
                "authentication", authentication, "isBind", isBind, "isShare", isShare, "companies", workExp,
                "location", location, "eduExp", eduExp);
    }
}
