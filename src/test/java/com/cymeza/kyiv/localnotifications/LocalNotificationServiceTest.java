/*
 * Checks LocalNotificationService and LocalNotificationPublisher together under Robolectric. Each
 * test schedules a notification or broadcasts to the publisher, advances the simulated main
 * looper, and then inspects what the shadow notification manager holds. setUp turns on alarm
 * auto-scheduling so that alarms fire as the clock passes them. The helpers wrap scheduling,
 * immediate posting, advancing the clock and direct delivery to the publisher. The tests cover
 * delay timing, replacement by id, repetition, cancelling alarms versus posted notifications,
 * extra defaults, priority clamping and an unloadable activity class.
 */
package com.cymeza.kyiv.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {
    public static class GameActivity extends Activity {
    }

    private Activity activity;
    private NotificationManager manager;
    /**
     * Shadow of manager, used to count posted notifications and look them up by id alone or by tag
     * and id.
     */
    private ShadowNotificationManager posted;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(GameActivity.class);
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        posted = shadowOf(manager);
        // Every test relies on alarms firing as the looper advances, so this must be on before any
        // schedule call.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    private static LocalNotification notification(int id, String tag, String title) {
        LocalNotification notification = new LocalNotification();
        notification.Id = id;
        notification.Tag = tag;
        notification.Title = title;
        notification.Text = "Come back";
        return notification;
    }

    private void schedule(LocalNotification notification, long delay) {
        LocalNotificationService.scheduleNotification(activity, notification, delay);
    }

    /**
     * A zero delay followed by a zero advance runs the due alarm and its broadcast, so the
     * notification is already posted when the next line runs.
     */
    private void post(LocalNotification notification) {
        schedule(notification, 0);
        advance(0);
    }

    private static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Targets the publisher directly and skips the alarm, so a test controls exactly which extras
     * exist; setClass returns the same intent, and the zero advance runs the receiver.
     */
    private void deliver(Intent extras) {
        activity.sendBroadcast(extras.setClass(activity, LocalNotificationPublisher.class));
        advance(0);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static boolean autoCancel(Notification notification) {
        return (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
    }

    @Test
    public void postsOneTimeNotificationAfterDelay() {
        // The assertions below expect the small icon to be taken from this application icon.
        activity.getApplicationContext().getApplicationInfo().icon = R.drawable.s_icon;
        LocalNotification notification = notification(7, "energy", "Energy is full");
        notification.Priority = 1;
        schedule(notification, 60000);
        // At 59999 ms, one millisecond short of the 60000 delay, nothing is posted yet; the next
        // millisecond reaches the trigger time.
        advance(59999);
        assertEquals(0, posted.size());
        advance(1);

        Notification shown = posted.getNotification("energy", 7);
        assertEquals("Energy is full", title(shown));
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shown.priority);
        // The helper leaves AutoCancel false, so the flag must stay clear on the posted
        // notification.
        assertFalse(autoCancel(shown));
        assertEquals(R.drawable.s_icon, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // The tap intent must open the activity that did the scheduling.
        assertEquals(GameActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the notification is dismissed, a further hour passes with nothing posted, which
        // shows that a non-repeatable alarm fires only once.
        manager.cancelAll();
        advance(3600000);
        assertEquals(0, posted.size());
    }

    @Test
    public void schedulingSameIdAgainReplacesAlarmAndExtras() {
        // Both calls use id 3, so the second one replaces the first. At 4999 ms nothing has shown,
        // even though the old 1000 ms alarm would have fired by then. At 5000 ms the new title
        // appears.
        schedule(notification(3, null, "old"), 1000);
        schedule(notification(3, null, "new"), 5000);
        advance(4999);
        assertEquals(0, posted.size());
        advance(1);
        assertEquals("new", title(posted.getNotification(3)));
    }

    @Test
    public void repeatsEveryIntervalAfterFirstDelay() {
        LocalNotification notification = notification(4, null, "Daily");
        notification.IsRepeatable = true;
        notification.RepeatInterval = 3600000;
        // The first firing comes at the 1000 ms delay and the next one RepeatInterval later. After
        // cancelAll, 1000 + 3599999 ms shows nothing, and 1000 + 3600000 ms shows one notification
        // again.
        schedule(notification, 1000);
        advance(1000);
        assertEquals(1, posted.size());
        manager.cancelAll();
        advance(3599999);
        assertEquals(0, posted.size());
        advance(1);
        assertEquals(1, posted.size());
    }

    @Test
    public void cancelScheduledNotificationRemovesOnlyThatAlarm() {
        schedule(notification(1, null, "one"), 1000);
        schedule(notification(2, null, "two"), 1000);
        // Cancelling id 1 removes only that alarm; the alarm for id 2, due at the same moment,
        // still posts.
        LocalNotificationService.cancelScheduledNotification(activity, 1);
        advance(1000);
        assertNull(posted.getNotification(1));
        assertNotNull(posted.getNotification(2));
    }

    @Test
    public void cancelNotificationDismissesUntaggedByIdAndTaggedByTagAndId() {
        // Both notifications share id 5, so only the tag tells them apart; the id-only cancel
        // matches just the untagged one.
        post(notification(5, null, "plain"));
        post(notification(5, "tagged", "tagged"));
        LocalNotificationService.cancelNotification(activity, 5);
        assertNull(posted.getNotification(5));
        assertNotNull(posted.getNotification("tagged", 5));
        LocalNotificationService.cancelNotification(activity, "tagged", 5);
        assertEquals(0, posted.size());
    }

    @Test
    public void cancelAllNotificationsLeavesScheduledAlarms() {
        post(notification(1, null, "posted"));
        schedule(notification(2, null, "scheduled"), 1000);
        // This dismisses what is already posted but leaves the pending alarm, so id 2 still
        // appears at 1000 ms.
        LocalNotificationService.cancelAllNotifications(activity);
        assertEquals(0, posted.size());
        advance(1000);
        assertEquals("scheduled", title(posted.getNotification(2)));
    }

    @Test
    public void broadcastPostsIdZeroAndAutoCancelUnlessGivenFalse() {
        // The first intent sets id 1 and auto-cancel false. The second has neither extra, so it is
        // posted under id 0 with auto-cancel set. Both carry the activity class name, because
        // without a loadable class nothing is posted.
        deliver(new Intent().putExtra(LocalNotificationPublisher.NOTIFICATION_ID, 1)
                .putExtra(LocalNotificationPublisher.NOTIFICATION_AUTOCANCEL, false)
                .putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, GameActivity.class.getName()));
        assertFalse(autoCancel(posted.getNotification(1)));
        deliver(new Intent().putExtra(LocalNotificationPublisher.NOTIFICATION_TITLE, "bare")
                .putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, GameActivity.class.getName()));
        Notification shown = posted.getNotification(0);
        assertEquals("bare", title(shown));
        assertTrue(autoCancel(shown));
    }

    @Test
    public void priorityClampedToMinusTwoThroughTwo() {
        // A priority of 5 clamps to 2 and -7 clamps to -2, matching Notification's range from
        // PRIORITY_MIN to PRIORITY_MAX.
        LocalNotification high = notification(1, null, "high");
        high.Priority = 5;
        post(high);
        LocalNotification low = notification(2, null, "low");
        low.Priority = -7;
        post(low);
        assertEquals(2, posted.getNotification(1).priority);
        assertEquals(-2, posted.getNotification(2).priority);
    }

    @Test
    public void broadcastWithUnloadableActivityPostsNothing() {
        // A class name that cannot be loaded ends the broadcast with nothing posted, and no
        // exception escapes to fail the test.
        deliver(new Intent().putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, "com.example.Missing"));
        assertEquals(0, posted.size());
    }
}
