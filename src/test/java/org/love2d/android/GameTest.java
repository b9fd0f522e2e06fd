package org.love2d.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the tests' game (src/test/lua) on GameActivity, as the host start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<GameActivity> game;
    protected GameActivity activity;

    @Before
    public void startGame() {
        System.setProperty("game", "src/test/lua");
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
        idle();
    }

    @After
    public void endGame() {
        if (!activity.isDestroyed()) {
            game.pause().stop().destroy();
        }
        idle();
    }

    /**
     * Delivers what the game thread has queued.
     */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs a Lua chunk in the game, delivers what it queued, and returns its first result.
     */
    protected Object lua(String chunk) {
        LuaState L = activity.getLuaState();
        L.getGlobal("load");
        L.pushString(chunk);
        L.call(1, 1);
        L.call(0, 1);
        Object result = L.toJavaObject(-1, Object.class);
        L.pop(1);
        idle();
        return result;
    }

    /**
     * The message of the Lua error that the chunk raises.
     */
    protected String luaError(String chunk) {
        return (String) lua("local ok, message = pcall(load([==[" + chunk + "]==])) return message");
    }
}
