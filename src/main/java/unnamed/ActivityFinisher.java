/*
 * Runnable that, when run, logs a timeout message and finishes the NotificationClickedActivity
 * passed to its constructor.
 */
package unnamed;

import com.xiaomi.mipush.sdk.NotificationClickedActivity;

public class ActivityFinisher implements Runnable {
    public final NotificationClickedActivity activity;

    public ActivityFinisher(NotificationClickedActivity notificationClickedActivity) {
        this.activity = notificationClickedActivity;
    }

    @Override
    public void run() {
        Logger.log("clicked activity finish by timeout.");
        activity.finish();
    }
}
