// Stand-in for linphone's org.linphone.compatibility.Compatibility: builds the incoming call
// notification on its channel with the platform's Notification.Builder.
package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Creates the channel at high importance when it is absent and builds an ongoing full-screen call
 * notification, with no Android version check, unlike linphone.
 */
public class Compatibility {

    public static Notification createInCallNotification(Context context, int id, boolean video, String title,
            int iconId, Bitmap contactIcon, String contactName, PendingIntent intent, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH));
        }
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(contactName)
                .setContentText(title)
                .setSmallIcon(iconId)
                .setContentIntent(intent)
                .setFullScreenIntent(intent, true)
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true);
        if (contactIcon != null) {
            builder.setLargeIcon(contactIcon);
        }
        return builder.build();
    }
}
