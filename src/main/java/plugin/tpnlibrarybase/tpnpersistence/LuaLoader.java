package plugin.tpnlibrarybase.tpnpersistence;

import android.content.Context;
import android.content.SharedPreferences;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * Preferences kept for the plugins.
 */
public class LuaLoader {

    /**
     * The current activity's private preferences.
     */
    public static SharedPreferences getPreferences() {
        return TPNEnvironmentBase.getActivity().get().getPreferences(Context.MODE_PRIVATE);
    }

}
