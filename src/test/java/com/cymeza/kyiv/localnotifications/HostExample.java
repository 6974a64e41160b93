/*
 * Reads the notification fields from system properties with fixed defaults and schedules them
 * through the library. It then advances the simulated main looper by the delay so the alarm fires.
 * Finally it prints every active notification's tag, id, title, text, priority and auto-cancel
 * flag.
 */
package com.cymeza.kyiv.localnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stands in for the host app (a game's Android player), which this library has none of: its own
 * Activity schedules one notification from the values given on the command line, Robolectric's
 * clock lets the delay pass, and the alarm reaches LocalNotificationPublisher through the
 * manifest's receiver. Prints what was posted.
 * mvn -q test -Dtest=HostExample -Did=7 -Dtag=energy -Dtitle=Hello -Dtext=Back -Dpriority=1 -Ddelay=60000
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static class HostActivity extends Activity {
    }

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(HostActivity.class);
        LocalNotification notification = new LocalNotification();
        // Integer.getInteger falls back to the default when the property is missing or not a valid
        // integer, so a malformed -Did quietly becomes 1; Long.getLong below behaves the same way
        // for delay.
        notification.Id = Integer.getInteger("id", 1);
        notification.Tag = System.getProperty("tag", "energy");
        notification.Title = System.getProperty("title", "Energy is full");
        notification.Text = System.getProperty("text", "Come back and play");
        notification.Priority = Integer.getInteger("priority", 0);
        // Auto-cancel is always on here and cannot be changed from the command line.
        notification.AutoCancel = true;
        long delay = Long.getLong("delay", 60000);

        // Set before scheduling so that the alarm registered by scheduleNotification is delivered
        // once the simulated clock reaches its trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        LocalNotificationService.scheduleNotification(activity, notification, delay);
        // Advancing by exactly the delay is enough, because the alarm triggers at the delay
        // itself; with the default of 60000 the clock lands on the trigger time and the broadcast
        // runs.
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Prints one line per active notification, so nothing is printed if the alarm did not fire
        // or the publisher posted nothing.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.printf("tag: %s, id: %d, title: %s, text: %s, priority: %d, auto-cancel: %b%n",
                    posted.getTag(), posted.getId(), n.extras.getCharSequence(Notification.EXTRA_TITLE),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT), n.priority,
                    (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }
    }
}
