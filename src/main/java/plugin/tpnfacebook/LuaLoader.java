/*
 * Builds the Lua module for app event tracking. Each call of invoke creates one LuaAppEvents for
 * the current activity and pushes a module table of seven functions, and every one of them
 * forwards its LuaState to the matching method of that single instance.
 */
package plugin.tpnfacebook;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

/**
 * Exposes the LuaAppEvents functions, created for the current activity, as the module table.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {

    @Override
    public int invoke(LuaState L) {
        // Created once per loader call and captured by every function below, so any state kept
        // inside LuaAppEvents is shared by all of the module's calls.
        final LuaAppEvents appEvents = new LuaAppEvents(TPNEnvironment.getActivity());
        // The value pushModuleTable returns is handed back as this function's own result count.
        return L.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("initAppEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        // Each wrapper returns the delegate's result count unchanged, so
                        // LuaAppEvents alone decides how many values Lua receives.
                        return appEvents.initAppEvents(L);
                    }
                }),
                new ModuleFunction("getEventParameters", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getEventParameters(L);
                    }
                }),
                new ModuleFunction("getPreDefinedEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getPreDefinedEvents(L);
                    }
                }),
                new ModuleFunction("track", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.track(L);
                    }
                }),
                new ModuleFunction("trackWithValue", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.trackWithValue(L);
                    }
                }),
                new ModuleFunction("logPurchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.logPurchase(L);
                    }
                }),
                new ModuleFunction("fetchDeferredAppLink", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.fetchDeferredAppLink(L);
                    }
                })
        });
    }

}
