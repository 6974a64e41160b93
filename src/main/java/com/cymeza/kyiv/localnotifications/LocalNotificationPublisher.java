/*
 * Receives a scheduled broadcast and turns its extras into a posted status-bar notification. The
 * extra keys defined here are the contract between the scheduler, which writes them, and
 * onReceive, which reads them back with defaults for any that are missing. Tapping the
 * notification reopens the activity class named in the extras, through a synthesized back stack.
 */
package com.cymeza.kyiv.localnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class LocalNotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TAG = "notification_tag";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_AUTOCANCEL = "notification_autocancel";
    public static final String NOTIFICATION_PRIORITY = "notification_priority";
    public static final String NOTIFICATION_ICON = "notification_icon";
    public static final String ACTIVITY_CLASSNAME = "activity_classname";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LocalNotificationService.TAG, "onReceive");

        int mId = intent.getIntExtra(LocalNotificationPublisher.NOTIFICATION_ID, 0);
        String notifTag = intent.getStringExtra(LocalNotificationPublisher.NOTIFICATION_TAG);
        String title = intent.getStringExtra(LocalNotificationPublisher.NOTIFICATION_TITLE);
        String text = intent.getStringExtra(LocalNotificationPublisher.NOTIFICATION_TEXT);
        // A missing extra means the notification is dismissed when tapped.
        boolean autoCancel = intent.getBooleanExtra(LocalNotificationPublisher.NOTIFICATION_AUTOCANCEL, true);

        int prior = intent.getIntExtra(LocalNotificationPublisher.NOTIFICATION_PRIORITY, NotificationCompat.PRIORITY_DEFAULT);
        // Clamps into the supported range, so 5 becomes PRIORITY_MAX (2) and -7 becomes
        // PRIORITY_MIN (-2).
        prior = Math.max(NotificationCompat.PRIORITY_MIN, Math.min(NotificationCompat.PRIORITY_MAX, prior));

        int iconId = intent.getIntExtra(LocalNotificationPublisher.NOTIFICATION_ICON, 0);

        String activityClassName = intent.getStringExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME);

        Log.d(LocalNotificationService.TAG, String.format("ID: %s; Title: %s; Text: %s; Icon ID: %d; Activity: %s", mId, title, text, iconId, activityClassName));
        //set up notification settings

        Class<?> c = null;
        if (activityClassName != null) {
            try {
                // The class is resolved by name because only its name string can travel in the
                // intent extras.
                c = Class.forName(activityClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // An unknown class ends the method before anything is posted, so no notification
                // appears.
                return;
            }
        }

        Intent notificationIntent = new Intent(context, c);

        // Together these flags bring an existing instance of the activity forward instead of
        // stacking a new copy on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for c in the manifest, so Back from the opened
        // activity follows that hierarchy.
        stackBuilder.addParentStack(c);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // updates it instead of creating another.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The large icon is decoded from the resource id sent by the scheduler; the small icon is
        // a fixed resource of this package.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                .setSmallIcon(R.drawable.s_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(prior)
                .setAutoCancel(autoCancel)
                .setContentIntent(pendingIntent);

        // The tag and id pair identifies the notification, so cancelling it later needs both; the
        // id alone matches only an untagged one.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //mId allows you to update the notification later on.
        mNotificationManager.notify(notifTag, mId, mNotifyBuilder.build());
    }
}
