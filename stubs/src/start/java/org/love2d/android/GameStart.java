package org.love2d.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.swrve.sdk.SwrveSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import plugin.tpnlibrarybase.DataNotification;

/**
 * Stand-in for the engine's start: runs the game folder that the "game" system property names
 * (default example) on GameActivity. It creates the Swrve instance as the host app does, sets the
 * activity up (create, start, resume), delivers what the game thread has queued until none is
 * left, then pauses, stops and destroys it. A "notification" property, a DataNotification's JSON,
 * launches the game as from that tray notification. A Lua error fails the run with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        SwrveSDK.createInstance(RuntimeEnvironment.getApplication(), 1, "swrve-api-key");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String notification = System.getProperty("notification");
        if (notification != null) {
            DataNotification.fromJson(new JSONObject(notification)).populateIntent(intent);
        }
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent)
                .create().start().resume();
        shadowOf(getMainLooper()).idle();
        game.pause().stop().destroy();
    }
}
