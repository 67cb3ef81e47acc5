/*
 * Opens the in-app web view on the help service page under the ApiUrls server address.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.WebViewActivity;

/** Opens the customer service page. */
public class CustomServiceUtil {

    public static void openCustomService(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.server + "/help/service.html");
        context.startActivity(intent);
    }
}
