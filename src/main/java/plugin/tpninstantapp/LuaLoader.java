/*
 * Exposes to Lua a module table with one function, showInstallPrompt. That function takes a
 * referrer string, uses the app's own launch intent as the place to go after install, and asks the
 * Instant Apps API to show the install prompt. It returns that call's boolean result to Lua.
 */
package plugin.tpninstantapp;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.instantapps.InstantApps;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {

    private int showInstallPrompt(LuaState L) {
        String referrer = L.checkString(1);
        Activity act = TPNEnvironment.getActivity();
        Intent postInstallIntent = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
        // Request code 0 is passed, and the boolean from the prompt call is the single value
        // returned to Lua.
        L.pushBoolean(InstantApps.showInstallPrompt(act, postInstallIntent, 0, referrer));
        return 1;
    }


    @Override
    @Keep
    public int invoke(LuaState L) {
        return L.pushModuleTable(new ModuleFunction[]{
            new ModuleFunction("showInstallPrompt", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return showInstallPrompt(L);
                }
            })
        });
    }

}
