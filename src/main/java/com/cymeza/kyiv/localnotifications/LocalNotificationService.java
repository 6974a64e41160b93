/*
 * Static entry points that schedule notifications through AlarmManager and remove posted ones
 * through NotificationManager. Scheduling packs a notification's fields into a broadcast intent
 * aimed at LocalNotificationPublisher, which builds and posts the notification when the alarm
 * fires. The notification id doubles as the PendingIntent request code, which is what lets
 * cancelScheduledNotification find the same alarm later.
 */
package com.cymeza.kyiv.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class LocalNotificationService {
    /**
     * Log tag shared with the publisher.
     */
    public static final String TAG = "PLRM_LNOTIF";

    /**
     * delay is in milliseconds from now; for example 60000 fires about one minute later on the
     * elapsed-realtime clock, so wall-clock changes don't shift it.
     */
    public static void scheduleNotification(Activity activity, LocalNotification notification, long delay) {

        Log.d(TAG, String.format("scheduleNotification { Id: %d, Tag: %s, Title: %s, Text: %s }", notification.Id, notification.Tag, notification.Title, notification.Text));

        Intent notificationIntent = new Intent(activity, LocalNotificationPublisher.class);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ID, notification.Id);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TAG, notification.Tag);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TITLE, notification.Title);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TEXT, notification.Text);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_AUTOCANCEL, notification.AutoCancel);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_PRIORITY, notification.Priority);

        // Only the resource id is passed; the publisher decodes it into the large icon.
        int appIconId = activity.getApplicationContext().getApplicationInfo().icon;

        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ICON, appIconId);
        // The caller's own activity class is what tapping the notification will reopen.
        notificationIntent.putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, activity.getClass().getName());

        // Using the id as request code keeps alarms for different ids apart; scheduling the same
        // id again replaces the earlier alarm, carrying the newer extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notification.Id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        if (!notification.IsRepeatable) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device to deliver the broadcast.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
        else {
            // RepeatInterval is the gap in milliseconds between deliveries after the first one at
            // futureInMillis.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, notification.RepeatInterval, pendingIntent);
        }
    }

    public static void cancelScheduledNotification(Activity activity, int id) {
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, LocalNotificationPublisher.class);
        // PendingIntent matching ignores extras, so the same receiver and request code are enough
        // to identify the alarm set by scheduleNotification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        manager.cancel(pendingIntent);
    }

    public static void cancelNotification(Activity activity, int id) {
        Log.d(TAG, "cancelNotification with id: " + id);

        NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // This acts as a null tag, so a notification posted with a non-null tag is not removed
        // here; use the tag overload for those.
        notificationManager.cancel(id);
    }

    public static void cancelNotification(Activity activity, String tag, int id) {
        Log.d(TAG, String.format("cancelNotification with tag: %s; id: %d", tag, id));

        NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
    }

    public static void cancelAllNotifications(Activity activity) {
        Log.d(TAG, "cancelAllNotifications");

        NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, tagged or not.
        notificationManager.cancelAll();
    }
}
