package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.tpnlibrary.TPFirebase;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.LuaState;

import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.LuaTools;
import plugin.tpnlibrarybase.TPNRuntime;

/**
 * Stand-in for the game engine's activity. It hands itself to TPNEnvironment, forwards its
 * lifecycle, and runs the game: a Lua state whose require finds the game's modules in its folder
 * (the "game" system property, default example) and the plugins' LuaLoaders, with runtime tasks
 * and events delivered on the game thread (the main looper). The game's main.lua is queued there
 * on create.
 */
public class GameActivity extends Activity implements GameActivityInterface, TPNRuntime {
    private final Handler gameThread = new Handler(Looper.getMainLooper());
    private FrameLayout layout;
    private LuaState luaState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);
        TPNEnvironment.setCurrentActivity(this);
        TPFirebase.initialized(this);
        NotificationSystem.getInstance().createDefaultChannel(this);

        // Lua runs here on this LuaState, on the main looper, from the game folder on disk; LÖVE's
        // own activity instead runs its native engine on a separate SDL thread and loads the game
        // packaged with the app.
        luaState = new LuaState();
        luaState.openLibs();
        String game = System.getProperty("game", "example");
        luaState.getGlobal("package");
        luaState.pushString(game + "/?.lua;" + game + "/?/init.lua");
        luaState.setField(-2, "path");
        luaState.pop(1);
        gameThread.post(() -> {
            luaState.getGlobal("require");
            luaState.pushString("main");
            luaState.call(1, 0);
        });

        TPNEnvironment.setRuntimeTaskDispatcher(task -> gameThread.post(() -> task.executeUsing(this)));
        TPNEnvironment.changeRuntimeEventDispatcher(new Callback() {
            @Override
            public void invokeWith(Object... args) {
                invokeWithArray(args);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void invokeWithArray(Object[] args) {
                TPNEnvironment.dispatchTask(LuaTools.createRuntimeEventDispatchTask((Map<Object, Object>) args[0]));
            }
        });
        DataNotification launchNotification = DataNotification.fromIntent(getIntent());
        if (launchNotification != null) {
            TPNEnvironment.dispatchLaunchNotificationEvent(launchNotification);
        }
        TPNEnvironment.notifyOnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TPNEnvironment.notifyOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TPNEnvironment.notifyOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.notifyOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TPNEnvironment.notifyOnDestroy();
        luaState.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void addView(View view, int position) {
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, position));
    }

    @Override
    public void removeView(View view) {
        layout.removeView(view);
    }

    @Override
    public Activity get() {
        return this;
    }

    @Override
    public LuaState getLuaState() {
        return luaState;
    }
}
