/*
 * Keeps a time-ordered queue of tray notifications and shows them one at a time through a chain of
 * alarms. scheduleNewNotification stores a TrayNotification under a unique time, and
 * scheduleNextNotification builds the notification for the entry at currentNotification and arms
 * one alarm for it. When that alarm's broadcast reaches onReceive, the notification is posted and
 * the next entry is armed. The queue, counters and pending-intent list live in one shared
 * singleton; cancelNotification empties all of them, and setInForeground(true) suppresses posting.
 */
package br.com.draderex.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NotificationSystem {
    /**
     * Created lazily by getInstance; the broadcast receiver and other callers all share it.
     */
    private static NotificationSystem INSTANCE;

    /**
     * Counts armed entries. It is the request code for each alarm's PendingIntent and the count in
     * the group text, and it moves in step with currentNotification.
     */
    private int mIncrementalNotificationId = 0;
    /**
     * Index in notificationTimes of the next entry to arm; after arming it points one past that
     * entry, so a value above 1 means more than one entry has been armed.
     */
    private int currentNotification = 0;

    /**
     * Keys are unique because scheduleNewNotification moves a clashing time 1 ms later.
     */
    private HashMap<Double, TrayNotification> notificationMessages = new HashMap<>();
    /**
     * The same times as the map keys, sorted ascending so an index gives the firing order.
     */
    private List<Double> notificationTimes = new ArrayList<>();
    /**
     * Each alarm PendingIntent created since the last clear, kept so they can be cancelled
     * together.
     */
    private List<PendingIntent> pendingIntentsList = new ArrayList<>();

    private boolean isInForeground = false;

    /**
     * Extra keys written by createPendingIntent and read back by onReceive.
     */
    private static final String NOTIFICATION_ID = "notification-id";
    private static final String NOTIFICATION = "notification";

    private NotificationSystem() {
    }

    /**
     * Synchronized so two threads can't each create an instance.
     */
    public static synchronized NotificationSystem getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationSystem();
        }
        return INSTANCE;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static Notification.Builder baseNotificationBuilder(TrayNotification notification, Context context) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int notificationSmallIcon = resources.getIdentifier("notification_icon", "drawable", packageName);

        PackageManager pm = context.getPackageManager();
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity to the
        // front instead of stacking a new copy.
        Intent intent = pm.getLaunchIntentForPackage(packageName)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notification.getData().populateIntent(intent);

        // A random request code keeps each content PendingIntent distinct, so one notification's
        // data extras don't replace another's; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentText(notification.getBody())
                .setSmallIcon(notificationSmallIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(notification.getSound());

        if (notification.getTitle() != null) {
            builder.setContentTitle(notification.getTitle());
        } else {
            // With no title, the app's label resource is shown instead.
            int labelRes = context.getApplicationInfo().labelRes;
            builder.setContentTitle(context.getString(labelRes));
        }

        List<Integer> notificationLed = notification.getNotificationLed();
        if (notificationLed != null) {
            // Read as [on ms, off ms], so the list needs at least two entries; e.g. [500, 1000]
            // blinks white for 500 ms, then stays off for 1000 ms.
            builder.setLights(Color.WHITE, notificationLed.get(0), notificationLed.get(1));
        }

        List<Integer> colorList = notification.getColor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && colorList != null) {
            // The list is ordered [r, g, b, a] while Color.argb takes alpha first, hence index 3
            // first; e.g. [255, 0, 0, 128] gives half-transparent red.
            builder.setColor(Color.argb(colorList.get(3), colorList.get(0), colorList.get(1), colorList.get(2)));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel; this id must match the one
            // createDefaultChannel registers.
            builder.setChannelId(context.getString(R.string.default_channel_id));
        }

        // A null useLargeIcon counts as false.
        if (Boolean.TRUE.equals(notification.getUseLargeIcon())) {
            int iconId = resources.getIdentifier("icon", "mipmap", packageName);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        }

        return builder;
    }

    public void setInForeground(boolean inForeground) {
        isInForeground = inForeground;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notify(context, notification, id);
        scheduleNextNotification(context);
    }

    /**
     * While in the foreground the notification is dropped, not deferred; onReceive still arms the
     * next entry afterwards.
     */
    public void notify(@NonNull Context context, @NonNull Notification notification, int id) {
        if (isInForeground) {
            Log.i(NotificationSystem.class.getSimpleName(), "Refusing to display a notification because app is in foreground.");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void adaptToGroupNotification(Notification.Builder builder, Context context, double notificationTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Grouping needs API 20; the first armed entry is a plain group member and later ones
            // are the summary.
            builder.setGroupSummary(currentNotification > 1).setGroup("draderexNotification");
        }

        if (currentNotification > 1) {
            int labelRes = context.getApplicationInfo().labelRes;

            // Both counters rise together in scheduleNextNotification and are reset together, so
            // this count matches the summary line.
            builder.setContentText("You have " + mIncrementalNotificationId + " new alerts");

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(labelRes));
            inboxStyle.setSummaryText(currentNotification + " new alerts.");

            // indexOf matches by Double.equals, which finds notificationTime because it was read
            // from this list.
            int notificationIndex = notificationTimes.indexOf(notificationTime);

            for (int i = 0; i <= notificationIndex; i++) {
                TrayNotification data = notificationMessages.get(notificationTimes.get(i));
                inboxStyle.addLine(data.getBody());
            }
            builder.setStyle(inboxStyle);
        }
    }

    /**
     * Wraps the built notification in a broadcast to NotificationBroadcastReceiver. Its request
     * code is the already-incremented counter, so successive alarms get separate PendingIntents;
     * if a code is reused after a rebuild, FLAG_UPDATE_CURRENT replaces the old extras.
     */
    private PendingIntent createPendingIntent(Context context, Notification notification) {
        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);

        notificationIntent.putExtra(NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NOTIFICATION, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mIncrementalNotificationId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentsList.add(pendingIntent);
        return pendingIntent;
    }

    private void scheduleNotification(Context context, double time, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The time is cut to whole milliseconds, e.g. 60000.9 becomes 60000, on the
        // ELAPSED_REALTIME clock (time since boot), which doesn't wake a sleeping device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, (long) time, pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void scheduleNextNotification(Context context) {
        if (currentNotification < notificationTimes.size()) {
            double notificationTime = notificationTimes.get(currentNotification);
            TrayNotification trayNotification = notificationMessages.get(notificationTime);
            currentNotification++;
            mIncrementalNotificationId++;

            Notification.Builder builder = baseNotificationBuilder(trayNotification, context);
            adaptToGroupNotification(builder, context, notificationTime);

            Notification notification = builder.build();

            PendingIntent currentPendingIntent = createPendingIntent(context, notification);
            scheduleNotification(context, notificationTime, currentPendingIntent);
        }
    }

    /**
     * Cancels this app's shown notifications and each recorded alarm, then empties the queue, so
     * the next scheduleNewNotification starts again from index 0.
     */
    public void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent pendingIntent : pendingIntentsList) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        pendingIntentsList.clear();
        notificationMessages.clear();
        notificationTimes.clear();
        mIncrementalNotificationId = 0;
        currentNotification = 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void scheduleNewNotification(Context context, double time, TrayNotification trayNotification) {
        while (notificationMessages.keySet().contains(time)) {
            time++;
        }
        notificationMessages.put(time, trayNotification);
        notificationTimes.add(time);
        Collections.sort(notificationTimes);

        // The chain is rebuilt when the new time is the earliest or comes before the armed one.
        // All alarms are cancelled and arming restarts from the new index. Later times are
        // reached as the chain advances.
        int index = notificationTimes.indexOf(time);
        if (index == 0 || index < currentNotification) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (PendingIntent pendingIntent : pendingIntentsList) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            pendingIntentsList.clear();
            // Both counters restart at the new index, so request codes and the group count line up
            // with the list again.
            mIncrementalNotificationId = index;
            currentNotification = index;
            scheduleNextNotification(context);
        }
    }

    /**
     * Registers the channel that baseNotificationBuilder uses from API 26 on; it must exist before
     * notifications are posted there.
     */
    public void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getString(R.string.default_channel_id);
            String name = context.getString(R.string.default_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

}
