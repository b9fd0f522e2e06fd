/*
 * Static hub between the activity lifecycle and the game runtime: each lifecycle call is fanned
 * out to the registered listeners. Resume and pause also track foreground state and tell
 * NotificationSystem whether to hold back tray notifications. Data notifications go straight to
 * the runtime while the game is resumed; otherwise they are saved through
 * DataNotificationPersistence and replayed on the next resume. Events that can't be dispatched are
 * recorded to Crashlytics.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.draderex.notifications.NotificationSystem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;
import plugin.tpnlibrarybase.TPNRuntimeTaskDispatcher;

public class TPNEnvironment extends TPNEnvironmentBase {
    /**
     * Null until setCurrentActivity runs; isGameRunning counts a null activity as not running.
     */
    private static GameActivity currentActivity;
    private static TPNRuntimeTaskDispatcher taskDispatcher;
    /**
     * Set by notifyOnResume and cleared by notifyOnPause.
     */
    private static boolean isInForeground;

    public static void setCurrentActivity(GameActivity newActivity) {
        // Keeps the base class and this class's copy of the activity in step.
        TPNEnvironmentBase.setCurrentActivity(newActivity);
        currentActivity = newActivity;
    }

    public static GameActivity getActivity() {
        return currentActivity;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Precondition: an activity has been set.
        getActivity().runOnUiThread(runnable);
    }

    public static void notifyOnCreate() {
        // Each listener loop sits between iteratingOverActivityListeners(true) and (false), so the
        // base class knows a pass over activityListeners is under way.
        iteratingOverActivityListeners(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onCreate();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnStart() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onStart();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnResume() {
        iteratingOverActivityListeners(true);
        // Marked before the replay below so isGameRunning is true and
        // dispatchDataNotificationInternal accepts the stored items.
        isInForeground = true;
        NotificationSystem.getInstance().setInForeground(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onResume();
        }
        // Same lock as dispatchDataNotificationEvent, so no save can land between reading the
        // stored array and clearing it.
        synchronized (DataNotificationPersistence.class) {
            GameActivity activity = TPNEnvironment.getActivity();
            // With no activity, stored entries stay saved for a later resume.
            if (activity != null) {
                DataNotificationPersistence dataNotificationPersistence = new DataNotificationPersistence(activity);
                for (DataNotification dataNotification : dataNotificationPersistence.getDataNotifications()) {
                    dispatchDataNotificationInternal(dataNotification);
                }
                // Reached only after every entry is dispatched; if a dispatch throws, the stored
                // entries stay in place.
                dataNotificationPersistence.clear();
            }
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnPause() {
        iteratingOverActivityListeners(true);
        // Cleared before the listeners run, so notifications arriving from now on are stored and
        // tray display is allowed again. Set under the lock that dispatchDataNotificationEvent
        // checks it in.
        synchronized (DataNotificationPersistence.class) {
            isInForeground = false;
        }
        NotificationSystem.getInstance().setInForeground(false);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onPause();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnStop() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onStop();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnDestroy() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onDestroy();
        }
        iteratingOverActivityListeners(false);

        // The dispatcher is dropped only after the listeners' onDestroy calls, so it is still
        // attached while they run.
        changeRuntimeEventDispatcher(null);
    }

    public static void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener activityListener : activityListeners) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
        iteratingOverActivityListeners(false);
    }

    private static void dispatchDataNotificationInternal(@NonNull DataNotification dataNotification) {
        // Both callers either check isGameRunning or set the foreground state first.
        if (!isGameRunning()) {
            throw new RuntimeException("Trying to dispatch event to game, but it's closed");
        }

        // Carries the game data as a string; the launch event below sends only type and message
        // id.
        RuntimeEvent event = new RuntimeEvent("_dataNotification");
        event.put("type", convertNotificationTypeToString(dataNotification.getNotificationType()));
        event.put("messageId", dataNotification.getMessageId());
        event.put("gameDataAsString", dataNotification.getGameData());
        dispatchRuntimeEvent(event);
    }

    public static void dispatchLaunchNotificationEvent(@NonNull DataNotification dataNotification) {
        RuntimeEvent event = new RuntimeEvent("_launchNotification");
        event.put("type", convertNotificationTypeToString(dataNotification.getNotificationType()));
        event.put("messageId", dataNotification.getMessageId());
        dispatchRuntimeEvent(event);
    }

    /**
     * Serialized on the class lock, which the data-notification paths take while already holding
     * the DataNotificationPersistence lock. A failed dispatch is recorded to Crashlytics and
     * reported by returning false.
     */
    public static boolean dispatchRuntimeEvent(RuntimeEvent event) {
        synchronized (TPNEnvironment.class) {
            boolean wasDispatched = TPNEnvironmentBase.dispatchRuntimeEvent(event);
            if (!wasDispatched) {
                if (FirebaseCrashlytics.getInstance() != null) {
                    Exception exception = new Exception("Missing both runtimeEventDispatcher and pendingRuntimeEvents");
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
                return false;
            }
            return true;
        }
    }

    private static String convertNotificationTypeToString(int notificationType) {
        // Maps the numeric type to the name sent in events; only 0 and 1 are known, and any other
        // value throws.
        switch (notificationType) {
        case 0:
            return "local";
        case 1:
            return "remote";
        default:
            throw new RuntimeException("Unknown notificationType: " + notificationType);
        }
    }

    private static boolean isGameRunning() {
        // Running means an activity is set and it sits between resume and pause.
        return currentActivity != null && isInForeground;
    }

    /**
     * Delivers at once while the game is resumed; otherwise the notification is stored for replay
     * on the next notifyOnResume. Both the check and the store are inside the lock, so neither
     * races a pause or a resume, and each caller appends to the latest saved array.
     */
    public static void dispatchDataNotificationEvent(@NonNull Context context, @NonNull DataNotification dataNotification) {
        synchronized (DataNotificationPersistence.class) {
            if (isGameRunning()) {
                dispatchDataNotificationInternal(dataNotification);
            } else {
                DataNotificationPersistence dataNotificationPersistence = new DataNotificationPersistence(context);
                dataNotificationPersistence.addNotification(dataNotification);
                // commit uses apply, so the disk write finishes later, but SharedPreferences
                // updates its in-memory copy at once and the next instance reads the new array.
                dataNotificationPersistence.commit();
            }
        }
    }

    public static void logException(@Nullable Throwable throwable) {
        // Records the throwable when a Crashlytics instance is available; otherwise does nothing.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        if (firebaseCrashlytics != null) {
            firebaseCrashlytics.recordException(throwable);
        }
    }
}
