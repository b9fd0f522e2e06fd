package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

/**
 * LuaCallback wraps a function on lua, and can dispatch a task to it
 */
public class LuaCallback implements Callback {

    // unsafe type, long, for using a pointer of the c++ object;
    private long loveLuaCallback = 0L;
    /**
     * This object is finalized when its LuaCallback becomes unreachable, which frees the native
     * callback. It locks on the outer instance.
     */
    private final Object finalizeGuardian = new Object() {
        @Override
        public void finalize() {
            synchronized (LuaCallback.this) {
                LuaCallback.this.releaseLuaCallback();
            }
        }
    };

    private LuaCallback() {
    }

    public static LuaCallback fromLua(LuaState L, int stackIndex) {
        LuaCallback cb = new LuaCallback();
        cb.setLuaCallbackFromLua(L, stackIndex);
        return cb;
    }

    private native void internalLuaInvokeWith(LuaState L);

    private native void releaseLuaCallback();

    private native void setLuaCallbackFromLua(LuaState L, int stackIndex);

    @Override
    public void invokeWith(Object... args) {
        invokeWithArray(args);
    }

    @Override
    public void invokeWithArray(Object[] args) {
        // A separate LuaState only carries the arguments to native code. It is closed after the
        // call, or when the call fails.
        LuaState L = new LuaState();
        try {
            for (Object o : args) {
                L.pushJavaObject(o);
                // An object with no Lua conversion is pushed as userdata, and such arguments are
                // rejected.
                if (L.type(-1) == LuaType.USERDATA) {
                    throw new RuntimeException("Trying invoke LuaCallback with a non-convertible Object.");
                }
            }
            internalLuaInvokeWith(L);
        } finally {
            L.close();
        }
    }
}
