// Stand-in for linphone's org.linphone.notifications.Notifiable: the id of a shown notification.
package org.linphone.notifications;

public class Notifiable {

    private final int notificationId;

    public Notifiable(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
