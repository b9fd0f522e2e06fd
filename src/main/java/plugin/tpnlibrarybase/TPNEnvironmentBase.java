package plugin.tpnlibrarybase;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The TPNEnvironmentBase is a base class that holds the current game activity and
 * provides a central way to dispatch events and tasks to the runtime
 */
public abstract class TPNEnvironmentBase {

    private static TPNRuntimeTaskDispatcher taskDispatcher;
    /**
     * Non-null while no dispatcher is set and events must queue. It is set to null once a
     * dispatcher has flushed it.
     */
    private static ArrayList<RuntimeEvent> pendingRuntimeEvents = new ArrayList<>();
    private static Callback runtimeEventDispatcher;
	private static GameActivityInterface currentActivity;
	private static boolean processingActivityListeners = false;
	private static int requestCodeOffset = 0;
	protected static HashSet<TPNActivityListener> activityListeners = new HashSet<>();
	protected static HashSet<TPNActivityListener> pendingUnregisterActivityListeners = new HashSet<>();
	protected static HashSet<TPNActivityListener> pendingRegisterActivityListeners = new HashSet<>();
	private static HashSet<TPNPermissionListener> permissionListeners = new HashSet<>();

    /*
     * Change current runtime dispatcher. If the new dispatcher is not null and there are pending
     * events, try to dispatch them using the newly set dispatcher.
     */
    public static void changeRuntimeEventDispatcher(Callback callback) {
        synchronized (TPNEnvironmentBase.class) {
            // Setting the same dispatcher again changes nothing.
            if (callback == runtimeEventDispatcher) {
                return;
            }
            runtimeEventDispatcher = callback;
            if (callback == null) {
                // After clearing, new events queue until another dispatcher is set.
                pendingRuntimeEvents = new ArrayList<>();
            } else if (pendingRuntimeEvents != null) {
                // Queued events are delivered in arrival order under the class lock, before any
                // newer event can be dispatched.
                for (RuntimeEvent event : pendingRuntimeEvents) {
                    runtimeEventDispatcher.invokeWith(event.asMap());
                }
                pendingRuntimeEvents = null;
            }
        }
    }

    /**
     * 0 and 1 are the only known types. Any other value throws, which aborts
     * dispatchLaunchNotificationEvent.
     */
    private static String convertNotificationTypeToString(int notificationType) {
        switch (notificationType) {
            case 0:
                return "local";
            case 1:
                return "remote";
            default:
                throw new RuntimeException("Unknown notificationType: " + notificationType);
        }
    }

    /*
     * Translate a notification (types are local / remote) into a launch notification runtime event.
     * {@link DataNotification #getNotificationType()} rules on what is a "local" or "remote" message.
     */
    public static void dispatchLaunchNotificationEvent(@NonNull DataNotification data) {
        RuntimeEvent ev = new RuntimeEvent("_launchNotification");
        // Only the type and message id go into the event. Game data is not included.
        ev.put("type", convertNotificationTypeToString(data.getNotificationType()));
        ev.put("messageId", data.getMessageId());
        dispatchRuntimeEvent(ev);
    }

    /*
     * Dispatches a runtime event into the runtime using the currently set runtime dispatcher
     * callback. If there is none (it is null) add it to a queue of pending events, this will be
     * dispatched on the next changeRuntimeEventDispatcher that is not null.
     * If there is no queue of pending events either, return false (not dispatched).
     */
    public static boolean dispatchRuntimeEvent(RuntimeEvent event) {
        // Shares the lock with changeRuntimeEventDispatcher, so an event cannot fall between a
        // flush and a dispatcher change.
        synchronized (TPNEnvironmentBase.class) {
            if (runtimeEventDispatcher != null) {
                runtimeEventDispatcher.invokeWith(event.asMap());
            } else if (pendingRuntimeEvents != null) {
                pendingRuntimeEvents.add(event);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * @deprecated use {@link RuntimeEvent} is the default way of communicating back and forth
     */
    @Deprecated
    public static void dispatchTask(TPNRuntimeTask task) {
        // Tasks sent before setRuntimeTaskDispatcher are logged and dropped.
        if (taskDispatcher != null) {
            taskDispatcher.send(task);
        } else {
            Log.e("TPLibrary","Calling dispatch task before initializing");
        }
    }

    /**
     * Null until setCurrentActivity is called.
     */
    public static GameActivityInterface getActivity() {
        return currentActivity;
    }

    /**
     * While the flag is set, registrations and unregistrations are deferred. Clearing it applies
     * removals first and then additions, so a listener removed and re-added during iteration ends
     * up registered.
     */
    protected static void iteratingOverActivityListeners(boolean value) {
	    processingActivityListeners = value;
	    if (processingActivityListeners) {
	        return;
        }
        if (!pendingUnregisterActivityListeners.isEmpty()) {
	        activityListeners.removeAll(pendingUnregisterActivityListeners);
	        pendingUnregisterActivityListeners.clear();
        }
        if (!pendingRegisterActivityListeners.isEmpty()) {
	        activityListeners.addAll(pendingRegisterActivityListeners);
	        pendingRegisterActivityListeners.clear();
        }
    }

    public static void notifyPermissionResult(int requestCode, String[] permissionsResult, int[] grantResults) {
        
        // Permission listeners must not register or unregister inside this loop. The set is
        // iterated directly and would throw ConcurrentModificationException.
        for (TPNPermissionListener l : permissionListeners) {
            l.onRequestPermissionsResult(requestCode, permissionsResult, grantResults);
        }
    }

    public static int registerActivityListeners(TPNActivityListener listener) {
	    if (!processingActivityListeners) {
            activityListeners.add(listener);
        } else {
	        pendingRegisterActivityListeners.add(listener);
        }
        // Activity and permission registrations share one counter, so three registrations return
        // 0, 1 and 2. Each caller gets a distinct request-code offset.
        return requestCodeOffset++;
    }


    public static int registerPermissionListeners(TPNPermissionListener listener) {
       permissionListeners.add(listener);
       return requestCodeOffset++; 
    }

    public static void runOnUiThread(Runnable runnable) {
        // Requires setCurrentActivity to have been called with a non-null activity.
        currentActivity.runOnUiThread(runnable);
    }

    public static void setCurrentActivity(GameActivityInterface activity) {
        currentActivity = activity;
    }

    @Deprecated
    public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) {
        taskDispatcher = dispatcher;
    }

    public static void unregisterActivityListeners(TPNActivityListener listener) {
	    // Deferred while listeners are being iterated, and applied when iteration ends.
	    if (!processingActivityListeners) {
	        activityListeners.remove(listener);
        } else {
	        pendingUnregisterActivityListeners.add(listener);
        }
    }

    public static void unregisterPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.remove(listener);
    }
}
