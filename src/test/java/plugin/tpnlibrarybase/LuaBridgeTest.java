/*
 * Tests the tpnlibrarybase bridge between Java and Lua. CallbackFunction is registered as the Lua
 * function setCallback, and values passed from Java reach Lua only after idle(). The other tests
 * cover LuaCallback argument checks, LuaReference keeping and releasing a value, LuaTools reading
 * arrays and building event tables and queueing calls, and DataNotification round trips through an
 * Intent and through JSON.
 */
package plugin.tpnlibrarybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

import org.junit.Test;
import org.love2d.android.GameTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LuaBridgeTest extends GameTest {

    @Test
    public void baseInitFromLua() {
        // init returns no values, so select('#') counts 0.
        assertEquals(0.0, lua("local base = require 'plugin.tpnlibrarybase' return select('#', base.init())"));
    }

    /**
     * The module is registered as "callbacks" so require finds it; the pop removes the table that
     * register leaves on the stack.
     */
    private CallbackFunction registerCallback() {
        CallbackFunction callback = new CallbackFunction("setCallback");
        LuaState L = activity.getLuaState();
        L.register("callbacks", new NamedJavaFunction[]{callback});
        L.pop(1);
        return callback;
    }

    @Test
    public void luaCallbackGetsJavaValues() {
        CallbackFunction callback = registerCallback();
        // No Lua function is set yet, so this call never reaches Lua, as the later count of 1
        // shows.
        callback.callFunctionWith("ignored before Lua registers");
        lua("calls = 0 require('callbacks').setCallback(function(...) calls = calls + 1 received = {...} end)");

        // Values become Lua values: a string, a number, a boolean and a Map as a table; Lua array
        // keys come back to Java as doubles, so the first argument is under 1.0.
        callback.callFunctionWith("text", 2.5, true, Collections.singletonMap("key", "value"));
        idle();

        Map<?, ?> received = (Map<?, ?>) lua("return received");
        assertEquals("text", received.get(1.0));
        assertEquals(2.5, received.get(2.0));
        assertEquals(true, received.get(3.0));
        assertEquals(Collections.singletonMap("key", "value"), received.get(4.0));
        assertEquals(1.0, lua("return calls"));

        // After discard, further calls are dropped and the count stays 1.
        callback.discard();
        callback.callFunctionWith("ignored after discard");
        idle();
        assertEquals(1.0, lua("return calls"));
    }

    @Test
    public void callbackErrors() {
        registerCallback();
        // setCallback accepts only a function.
        assertTrue(luaError("require('callbacks').setCallback(42)").contains("function expected, got number"));

        LuaState L = activity.getLuaState();
        lua("f = function() end");
        L.getGlobal("f");
        LuaCallback luaCallback = LuaCallback.fromLua(L, -1);
        L.pop(1);
        // invokeWith refuses an object it cannot convert to a Lua value.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> luaCallback.invokeWith(new Object()));
        assertEquals("Trying invoke LuaCallback with a non-convertible Object.", refused.getMessage());
    }

    @Test
    public void luaReferenceKeepsValueUntilReleased() {
        LuaState L = activity.getLuaState();
        L.pushString("kept");
        LuaReference reference = LuaReference.withTop(L);
        assertTrue(reference.valid());

        // get pushes the kept value without releasing it; getAndRelease pushes it and invalidates
        // the reference, after which get pushes nil.
        reference.get(L);
        assertEquals("kept", L.toString(-1));
        L.pop(1);

        reference.getAndRelease(L);
        assertEquals("kept", L.toString(-1));
        L.pop(1);
        assertFalse(reference.valid());
        reference.get(L);
        assertTrue(L.isNil(-1));
        L.pop(1);
    }

    @Test
    public void luaToolsReadAndBuildTables() {
        LuaState L = activity.getLuaState();
        L.pushJavaObject(lua("return {'a', 'b', 3}"));
        // Elements are converted to the requested type, so the number 3 becomes "3"; a non-table
        // value throws.
        assertEquals(Arrays.asList("a", "b", "3"), LuaTools.checkArray(L, -1, String.class));
        L.pop(1);
        L.pushString("not a table");
        assertThrows(RuntimeException.class, () -> LuaTools.checkArray(L, -1, String.class));
        L.pop(1);

        // newEvent pushes a table whose name field is the given name.
        LuaTools.newEvent(L, "tap");
        assertEquals(Collections.singletonMap("name", "tap"), L.toJavaObject(-1, Map.class));
        L.pop(1);
    }

    @Test
    public void dispatchInvokeCallbackTaskCallsLuaOnGameThread() {
        LuaValueProxy function = (LuaValueProxy) lua("return function(a, b) joined = a .. b end");
        // The call is queued, so joined stays nil until idle() runs it on the game thread.
        LuaTools.dispatchInvokeCallbackTask(function, "x", "y");
        assertNull(lua("return joined"));
        idle();
        assertEquals("xy", lua("return joined"));
        // With a null function the call returns without error.
        LuaTools.dispatchInvokeCallbackTask(null, "no task");
    }

    @Test
    public void dataNotificationRoundTrips() throws Exception {
        Map<String, Object> gameData = new HashMap<>();
        gameData.put("level", 3);
        // The game data map is serialized to JSON, so {level=3} reads back as the string
        // {"level":3}.
        DataNotification notification = new DataNotification(1, gameData, "m1");
        assertEquals("{\"level\":3}", notification.getGameData());

        Intent intent = new Intent();
        notification.populateIntent(intent);
        // Both round trips restore the type, message id and game data.
        DataNotification fromIntent = DataNotification.fromIntent(intent);
        DataNotification fromJson = DataNotification.fromJson(notification.toJson());
        for (DataNotification copy : Arrays.asList(fromIntent, fromJson)) {
            assertEquals(1, copy.getNotificationType());
            assertEquals("m1", copy.getMessageId());
            assertEquals("{\"level\":3}", copy.getGameData());
        }

        // Without the message_id extra, fromIntent returns null.
        intent.removeExtra("message_id");
        assertNull(DataNotification.fromIntent(intent));
    }
}
