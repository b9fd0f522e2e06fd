/*
 * Checks how NotificationSystem schedules tray notifications through AlarmManager, under
 * Robolectric with a running game activity. Only the earliest pending notification is armed as an
 * alarm. Firing it posts the notification when the game is paused and then arms the next one.
 * Before each test emptyTray clears all scheduled state, and the helpers schedule an entry, read
 * the single armed trigger time and fire it.
 */
package br.com.draderex.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameActivity;
import org.love2d.android.GameTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import plugin.tpnlibrarybase.DataNotification;

public class NotificationTest extends GameTest {
    private final NotificationSystem notifications = NotificationSystem.getInstance();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager tray;

    @Before
    public void emptyTray() {
        // The system is a shared instance that outlives each test, so cancelling first stops
        // notifications or alarms left by an earlier test from changing the counts here.
        notifications.cancelNotification(activity);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        tray = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private void schedule(double time, String title, String body) {
        // Every entry uses data type 1 and a message id built from its body. For example, body
        // "tap me" gives "id-tap me", which the last test reads back from the launch event.
        notifications.scheduleNewNotification(activity, time,
                new TrayNotification(new DataNotification(1, "{}", "id-" + body), title, body, null, null, false, null));
    }

    private long nextAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm().getTriggerAtMs();
    }

    private void fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // idle runs the work queued by firing before any assertion looks at the tray or the
        // alarms.
        idle();
    }

    private static String text(Notification notification, String extra) {
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    @Test
    public void scheduledNotificationsShowInTimeOrderThenAsAGroup() {
        // The game is paused so that fired notifications are posted to the tray; while it is in
        // the foreground, nothing is shown.
        game.pause();
        schedule(20000, "Second", "second body");
        schedule(10000, "First", "first body");
        // The 10000 entry was scheduled second but is armed first, so trigger time, not call
        // order, decides which fires first.
        assertEquals(10000, nextAlarm());

        fire();
        Notification first = tray.getAllNotifications().get(0);
        assertEquals("First", text(first, Notification.EXTRA_TITLE));
        assertEquals("first body", text(first, Notification.EXTRA_TEXT));
        assertEquals("default", first.getChannelId());
        assertEquals(20000, nextAlarm());

        fire();
        // After the second fire, the tray holds one summary instead of two notifications, and it
        // lists both bodies in firing order.
        assertEquals(1, tray.size());
        Notification summary = tray.getAllNotifications().get(0);
        assertEquals("You have 2 new alerts", text(summary, Notification.EXTRA_TEXT));
        assertEquals("2 new alerts.", text(summary, Notification.EXTRA_SUMMARY_TEXT));
        assertArrayEquals(new CharSequence[]{"first body", "second body"},
                summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void inTheForegroundNothingShowsButTheNextIsArmed() {
        schedule(1000, "One", "one");
        schedule(2000, "Two", "two");
        fire();
        assertEquals(0, tray.size());
        assertEquals(2000, nextAlarm());
    }

    @Test
    public void equalTimesAreKeptApart() {
        schedule(5000, "A", "a");
        schedule(5000, "B", "b");
        assertEquals(5000, nextAlarm());
        fire();
        // Two entries at 5000 cannot share a trigger time, so the second is armed at 5001.
        assertEquals(5001, nextAlarm());
    }

    @Test
    public void oneAddedBeforeTheArmedOneIsArmedFirstAndALargeIconFlagMayBeNull() {
        schedule(1000, "One", "one");
        schedule(3000, "Three", "three");
        fire();
        // This entry is added while 3000 is armed; the earlier 2000 takes its place, and 3000 is
        // armed again once 2000 fires.
        schedule(2000, "Two", "two");
        assertEquals(2000, nextAlarm());
        fire();
        assertEquals(3000, nextAlarm());
        fire();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        notifications.cancelNotification(activity);
        // Here the title and the sixth argument are null, where schedule passes false, and the
        // alarm must still be armed at 1000.
        notifications.scheduleNewNotification(activity, 1000,
                new TrayNotification(new DataNotification(1, "{}", "id-plain"), null, "plain", null, null, null, null));
        assertEquals(1000, nextAlarm());
    }

    @Test
    public void cancelClearsTrayAndAlarms() {
        game.pause();
        schedule(1000, "One", "one");
        schedule(2000, "Two", "two");
        fire();
        assertEquals(1, tray.size());

        notifications.cancelNotification(activity);
        assertEquals(0, tray.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void untitledNotificationTakesTheAppLabelAndTappingItLaunchesTheGame() {
        game.pause();
        schedule(1000, null, "tap me");
        fire();
        Notification notification = tray.getAllNotifications().get(0);
        assertEquals("Game", text(notification, Notification.EXTRA_TITLE));

        // The content intent is started as a new GameActivity, whose Lua events table must then
        // begin with a remote _launchNotification carrying the scheduled message id.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<GameActivity> launched = Robolectric.buildActivity(GameActivity.class, tapped).setup();
        idle();
        launched.get().getLuaState().getGlobal("events");
        // Lua arrays convert to maps keyed by doubles, so the first event is read with 1.0.
        Map<?, ?> event = (Map<?, ?>) launched.get().getLuaState().toJavaObject(-1, Map.class).get(1.0);
        assertEquals("_launchNotification", event.get("name"));
        assertEquals("remote", event.get("type"));
        assertEquals("id-tap me", event.get("messageId"));
        launched.pause().stop().destroy();
    }
}
