package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

/**
 * The intent that opens the circle screens (the caller adds the "launch" mode).
 */
public class CircleIntentFactory {

    public static Intent createCircleIntent(Context context) {
        return new Intent(context, ContactMsgCenterActivity2.class);
    }
}
