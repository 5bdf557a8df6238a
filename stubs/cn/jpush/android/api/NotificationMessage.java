// Stand-in for JiGuang JPush (cn.jpush.android), which no registry here serves: a notification.
package cn.jpush.android.api;

/**
 * Only the extras in this stub; JPush's class also carries the notification's title and content.
 */
public class NotificationMessage {
    public String notificationExtras;
}
