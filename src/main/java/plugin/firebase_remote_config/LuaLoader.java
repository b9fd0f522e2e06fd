package plugin.firebase_remote_config;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Class used to host all plugin functions provided for Lua.
 * This class also runs the plugin's logic specified in this file.
 */
public class LuaLoader implements JavaFunction {
    
    /**
     * This field is set only by init, so init must be called before fetch, activateFetched and the
     * getters.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * @param activateFetched()
     *  Activates the Remote Config configs that have been fetched so they become available to the app.
     * @example 
     * local remoteConfig = require('plugin.firebase_remote_config')
     * local isActivateFetched = remoteConfig.activateFetched()
     * 
     * @return (Boolean) The result of FirebaseRemoteConfig.activateFetched().
     */
    private int activateFetched(LuaState L) {
        // The library's boolean result is passed straight to Lua as the single return value.
        boolean isActivateFetched = remoteConfig.activateFetched();
        L.pushBoolean(isActivateFetched);
        return 1;
    }


    /**
     * @param fetch(callback)
     *  Fetches the config data from Remote Config.
     * @param callback (function)
     *  Invoked when the fetch completes, with a boolean telling whether it succeeded.
     * 
     * @return (nil) Does not return a value.
     */
    private int fetch(LuaState L) {
        // Setting the top to 1 drops extra arguments and pads with nil when none are given, so the
        // callback is always read from index 1.
        L.setTop(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 1);

        // A cache expiration of 0 seconds means each call requests fresh values from the server
        // rather than reusing cached ones.
        Task<Void> task = remoteConfig.fetch(0);

        task.addOnCompleteListener( new OnCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The callback receives only the success flag. Fetched values stay unused by the
                // getters until activateFetched runs.
                callback.invokeWith(task.isSuccessful());
            }
        });

        return 0;
    }

    /**
     * @param getBoolean(key)
     *  Retrieves a value from the activated Remote Config configs as a boolean.
     * @param key (string)
     *  Key for the Remote Config parameter name.
     * @example
     * 
     *  if (remoteConfig.getBoolean('text')) then
     *      print('True!')
     *  end
     * 
     * @return (boolean) 
     *  Value of the Remote Config parameter, or nil if it only has the static value.
     */
    private int getBoolean(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null) {
            L.pushBoolean(value.asBoolean());
        }
        // One value is returned in both branches, because getValueOrPushNil has already pushed nil
        // when it returns null.
        return 1;
    }

    /**
     * @param getNumber(key)
     *  Retrieves a value from the activated Remote Config configs as a number.
     * @param key (string)
     *  Key for the Remote Config parameter name.
     * @example
     * 
     *  if (remoteConfig.getNumber("number") == 10) then
     *      print('Value exist!')
     *  end
     * 
     * @return (number) 
     *  Value of the Remote Config parameter, or nil if it only has the static value.
     */
    private int getNumber(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null) {
            L.pushNumber(value.asDouble());
        }
        return 1;
    }

    /**
     * @param getString(key)
     *  Retrieves a value from the activated Remote Config configs as a string.
     * @param key (string)
     *  Key for the Remote Config parameter name.
     * @example
     * 
     *  if (remoteConfig.getString("text") == "world") then
     *      print('Value exist!')
     *  end
     * 
     * @return (string) 
     *  Value of the Remote Config parameter, or nil if it only has the static value.
     */
    private int getString(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null) {
            L.pushString(value.asString());
        }
        return 1;
    }

    /**
     * Get the value from remote config for the key in the lua state and return it,
     * or push nil and return null if the value only comes from the static source.
     */
    private FirebaseRemoteConfigValue getValueOrPushNil(LuaState L)
    {
        String key = L.checkString(1);
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        // A static source means the key has no fetched or default value. It is mapped to nil so
        // Lua can tell a missing key apart from false, 0 or an empty string.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            L.pushNil();
            return null;
        }
        return value;
    }

    /**
     * @param init()
     *  Gets the Firebase Remote Config instance.
     * @return (Boolean)
     *  True if the last fetch was throttled or succeeded.
     */
    private int init(LuaState L) {
        // Calling init again just takes the same shared instance and reports the current last
        // fetch status.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        int configState = remoteConfig.getInfo().getLastFetchStatus();
        boolean shouldActivateFetched = configState == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED
                || configState == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS;
        L.pushBoolean(shouldActivateFetched);
        return 1;
    }

    private int setDeveloperMode(LuaState L) {
        // This local variable hides the field, so this works on the shared instance even if init
        // has not run yet.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode can only be switched on here. No argument exists to turn it off.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
        remoteConfig.setConfigSettings(configSettings);
        return 0;
    }

    @Override
    @Keep
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        return L.pushModuleTable(new ModuleFunction[] {
            new ModuleFunction("init", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return init(L);
                }
            }),
            new ModuleFunction("setDeveloperMode", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return setDeveloperMode(L);
                }
            }),
            new ModuleFunction("fetch", new JavaFunction(){
                @Override
                public int invoke(LuaState L) {
                    return fetch(L);
                }
            }),
            new ModuleFunction("activateFetched", new JavaFunction(){
                @Override
                public int invoke(LuaState L) {
                    return activateFetched(L);
                }
            }),
            new ModuleFunction("getBoolean", new JavaFunction(){
                @Override
                public int invoke(LuaState L) {
                    return getBoolean(L);
                }
            }),
            new ModuleFunction("getNumber", new JavaFunction(){
                @Override
                public int invoke(LuaState L) {
                    return getNumber(L);
                }
            }),
            new ModuleFunction("getString", new JavaFunction(){
                @Override
                public int invoke(LuaState L) {
                    return getString(L);
                }
            })
        });
    }
}
