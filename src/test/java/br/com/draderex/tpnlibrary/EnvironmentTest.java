/*
 * Exercises TPNEnvironment against a running game. Runtime events queue while no dispatcher is set
 * and are delivered in order once one is. Notification events land in the Lua events table with
 * their type and data. Activity lifecycle calls, results and permission results reach the
 * registered listeners. Recorder implements the event callback and both listener interfaces, so
 * each test can compare one ordered calls list.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.love2d.android.GameActivity;
import org.love2d.android.GameTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNPermissionListener;

public class EnvironmentTest extends GameTest {

    /**
     * Keeps the name of each event or lifecycle call it gets.
     */
    private static class Recorder implements Callback, TPNActivityListener, TPNPermissionListener {
        /**
         * Event names and lifecycle words go into one list in arrival order, so calls from
         * different sources can be compared together.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void invokeWith(Object... args) {
            invokeWithArray(args);
        }

        @Override
        public void invokeWithArray(Object[] args) {
            // A dispatched runtime event arrives as a single map argument, and only its name entry
            // is kept.
            calls.add(((Map<?, ?>) args[0]).get("name"));
        }

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The request code, result code and intent action are folded into one string. For
            // example, 7, RESULT_OK and "picked" give "result 7 -1 picked".
            calls.add("result " + requestCode + " " + resultCode + " " + data.getAction());
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permissions " + requestCode + " " + permissions[0] + " " + grantResults[0]);
        }
    }

    @Test
    public void eventsQueueUntilADispatcherIsSet() {
        // With no dispatcher set, the following events are queued, and dispatch still returns true
        // for each of them.
        TPNEnvironment.changeRuntimeEventDispatcher(null);
        assertTrue(TPNEnvironment.dispatchRuntimeEvent(new RuntimeEvent("first")));
        assertTrue(TPNEnvironment.dispatchRuntimeEvent(new RuntimeEvent("second")));

        Recorder dispatcher = new Recorder();
        TPNEnvironment.changeRuntimeEventDispatcher(dispatcher);
        TPNEnvironment.dispatchRuntimeEvent(new RuntimeEvent("third"));
        // Setting the same dispatcher again must not deliver the queued events a second time, so
        // the list stays first, second, third.
        TPNEnvironment.changeRuntimeEventDispatcher(dispatcher);
        assertEquals(Arrays.asList("first", "second", "third"), dispatcher.calls);

        TPNEnvironment.changeRuntimeEventDispatcher(null);
        // Once the dispatcher is cleared again, fourth waits in the queue and is delivered only
        // when a dispatcher is set.
        TPNEnvironment.dispatchRuntimeEvent(new RuntimeEvent("fourth"));
        assertEquals(3, dispatcher.calls.size());
        TPNEnvironment.changeRuntimeEventDispatcher(dispatcher);
        assertEquals("fourth", dispatcher.calls.get(3));
    }

    @Test
    public void notificationEventsReachTheGame() {
        TPNEnvironment.dispatchLaunchNotificationEvent(new DataNotification(1, "{}", "m1"));
        // Type 1 gives a remote event and type 0 a local one. The launch event has no
        // gameDataAsString, so tostring shows nil even though the notification holds "{}", while
        // the data event carries its JSON.
        TPNEnvironment.dispatchDataNotificationEvent(activity, new DataNotification(0, "{\"level\":3}", "m2"));
        idle();
        assertEquals("_launchNotification remote m1 nil", lua("local e = events[1] return e.name .. ' ' .. e.type .. ' ' .. e.messageId .. ' ' .. tostring(e.gameDataAsString)"));
        assertEquals("_dataNotification local m2 {\"level\":3}", lua("local e = events[2] return e.name .. ' ' .. e.type .. ' ' .. e.messageId .. ' ' .. e.gameDataAsString"));

        RuntimeException unknown = assertThrows(RuntimeException.class,
                () -> TPNEnvironment.dispatchLaunchNotificationEvent(new DataNotification(2, "{}", "m3")));
        assertEquals("Unknown notificationType: 2", unknown.getMessage());
    }

    @Test
    public void dataNotificationStoredWhilePausedAndReplayedOnResume() {
        game.pause();
        // While the game is paused, a data notification is held back instead of being added to
        // events. It is replayed on resume exactly once, so a later pause and resume adds nothing.
        TPNEnvironment.dispatchDataNotificationEvent(activity, new DataNotification(1, "{}", "stored"));
        idle();
        assertEquals(0.0, lua("return #events"));

        game.resume();
        idle();
        assertEquals("stored", lua("return events[1].messageId"));
        game.pause().resume();
        idle();
        assertEquals(1.0, lua("return #events"));
    }

    @Test
    public void destroyDetachesTheGameFromEvents() {
        game.pause().stop().destroy();
        // An event sent after destroy is not lost. The events read through lua stay empty, and the
        // event shows up first in the next GameActivity's own table.
        TPNEnvironment.dispatchRuntimeEvent(new RuntimeEvent("after destroy"));
        idle();
        assertEquals(0.0, lua("return #events"));

        ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertEquals(0.0, lua("return #events"));
        next.get().getLuaState().getGlobal("events");
        assertEquals("after destroy", ((Map<?, ?>) next.get().getLuaState().toJavaObject(-1, Map.class).get(1.0)).get("name"));
        next.pause().stop().destroy();
    }

    @Test
    public void lifecycleAndResultsReachListeners() {
        Recorder listener = new Recorder();
        int activityOffset = TPNEnvironment.registerActivityListeners(listener);
        // Registering the same recorder for permissions returns the activity registration's value
        // plus one.
        assertEquals(activityOffset + 1, TPNEnvironment.registerPermissionListeners(listener));

        ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class).setup();
        Intent request = new Intent("pick");
        next.get().startActivityForResult(request, 7);
        shadowOf(next.get()).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        next.get().onRequestPermissionsResult(8, new String[]{"camera"}, new int[]{0});
        next.pause().stop().destroy();
        // The listeners are removed before game.pause, so the test game's own pause stays out of
        // the list, which ends with the launched activity's destroy.
        TPNEnvironment.unregisterActivityListeners(listener);
        TPNEnvironment.unregisterPermissionListeners(listener);
        game.pause();

        assertEquals(Arrays.asList("create", "start", "resume", "result 7 -1 picked", "permissions 8 camera 0",
                "pause", "stop", "destroy"), listener.calls);
    }

    @Test
    public void listenersChangedInsideTheLoopTakeEffectAfterIt() {
        final Recorder added = new Recorder();
        TPNActivityListener leaving = new Recorder() {
            @Override
            public void onPause() {
                super.onPause();
                // The listener removes itself and adds another during the pause callbacks. This
                // does not change who gets that pause: added sees only the following resume.
                TPNEnvironment.unregisterActivityListeners(this);
                TPNEnvironment.registerActivityListeners(added);
            }
        };
        TPNEnvironment.registerActivityListeners(leaving);

        game.pause();
        game.resume();
        TPNEnvironment.unregisterActivityListeners(added);

        assertEquals(Arrays.asList("pause"), ((Recorder) leaving).calls);
        assertEquals(Arrays.asList("resume"), added.calls);
    }
}
