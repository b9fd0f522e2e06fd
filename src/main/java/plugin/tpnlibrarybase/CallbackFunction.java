/*
 * Stores the Lua function passed when Lua calls this named function, so that Java can call it
 * later with arguments. Calls made before a function is stored, or after discard, do nothing.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Helper for creating callback functions Java style, stores a lua callback and let java call the
 * callback
 */
public class CallbackFunction implements NamedJavaFunction {

    private LuaCallback callback;
    protected String name;

    public CallbackFunction(String name) {
        this.name = name;
    }

    /**
     * @deprecated use callFunctionWith
     */
    @Deprecated
    public void callFunction(TPNRuntime runtime, Object... args) {
        invokeWith(args);
    }

    public void callFunctionWith(Object... args) {
        invokeWith(args);
    }

    private void invokeWith(Object[] args) {
        if (callback != null) {
            callback.invokeWithArray(args);
        }
    }

    public void discard() {
        this.callback = null;
    }


    @Override
    public String getName() {
        return this.name;
    }


    @Override
    public int invoke(LuaState L) {
        // Extra arguments are dropped so that the function checked and stored is the only value,
        // at index 1.
        L.setTop(1);
        L.checkType(1, LuaType.FUNCTION);
        // Each call replaces the stored callback, so later Java calls reach only the newest Lua
        // function.
        this.callback = LuaCallback.fromLua(L, 1);
        return 0;
    }

}
