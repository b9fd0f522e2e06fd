/*
 * Deprecated static helpers for moving data between Java and Lua. Most of them forward to LuaState
 * methods. checkArray copies a Lua sequence into a list, and the two task helpers build work that
 * calls into the runtime's Lua state.
 */
package plugin.tpnlibrarybase;

import android.os.Bundle;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @deprecated it can be done in a lambda or implemented directly in the java side */
@Deprecated
public class LuaTools {

    @Deprecated
    public static <T> ArrayList<T> checkArray(
            LuaState L, int stackIndex,
            Class<T> cls
    ) {
        L.checkType(stackIndex, LuaType.TABLE);
        int l = L.length(stackIndex);
        ArrayList<T> ret = new ArrayList<>(l);
        // Lua sequences start at 1, so Java index i reads key i + 1; a length of 3 reads keys 1, 2
        // and 3.
        for (int i = 0; i < l; i++) {
            L.rawGet(stackIndex, i + 1);
            try {
                ret.add(L.toJavaObject(-1, cls));
            } finally {
                // Popping in finally keeps the stack balanced even when conversion throws.
                L.pop(1);
            }
        }
        return ret;
    }

    @Deprecated
    public static Bundle checkBundle(LuaState L, int stackIndex) {
        return L.checkBundle(stackIndex);
    }

    @Deprecated
    public static <T> HashMap<String, T> checkStringKeysMap(LuaState L, int stackIndex, Class<T> cls) {
        return L.checkStringKeysMap(stackIndex, cls);
    }

    /**
     * @deprecated use RuntimeEvent and {@link plugin.tpnlibrarybase.TPNEnvironmentBase#dispatchRuntimeEvent(RuntimeEvent)}
     */
    @Deprecated
    public static TPNRuntimeTask createRuntimeEventDispatchTask(Map<Object, Object> map) {
        return new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();
                // Calls require("tplove.Runtime"), which leaves the module table on the stack.
                L.getGlobal("require");
                L.pushString("tplove.Runtime");
                L.call(1, 1);
                L.getField(-1, "dispatchEvent");
                // Moves dispatchEvent below the module table, so the module becomes the first
                // argument, as in module:dispatchEvent(map).
                L.insert(-2);
                pushMapAsTable(L, map);
                // Two arguments go in, the module and the event table, and no results are kept.
                L.call(2, 0);
            }
        };
    }

    /**
     * @deprecated use a {@link Callback} instead
     */
    @Deprecated
	public static void dispatchInvokeCallbackTask(final LuaValueProxy proxy, final Object... arguments) {
		// A null proxy queues no task.
		if (proxy != null) {
			TPNEnvironmentBase.dispatchTask(new TPNRuntimeTask() {
				@Override
				public void executeUsing(TPNRuntime runtime) {
					LuaState L = runtime.getLuaState();
					L.pushJavaObject(proxy);
					for (Object object : arguments) {
						L.pushJavaObject(object);
					}
					// The proxy was pushed first as the function, with each argument above it, so
					// the call takes arguments.length arguments and keeps no results.
					L.call(arguments.length, 0);
				}
			});
		}
	}

    /**
     * @deprecated use {@link RuntimeEvent}
     */
    @Deprecated
	public static void newEvent(LuaState L, String type) {
		// Leaves a new table on the stack top with its name field set to type, ready for the
		// caller to add more fields.
		L.newTable();
		L.pushString(type);
		L.setField(-2, "name");
	}

    @Deprecated
	public static int normalizeIndex(LuaState L, int i) {
		return L.normalizeIndex(i);
	}

    @Deprecated
	public static void pushMapAsTable(LuaState L, Map<Object, Object> map) {
		L.pushMapAsTable(map);
	}

    @Deprecated
	public static <T> void pushSetAsTable(LuaState L, Set<T> set) {
        L.pushSetAsTable(set);
    }

}
