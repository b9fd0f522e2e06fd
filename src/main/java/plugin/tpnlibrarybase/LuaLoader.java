/*
 * Builds the base plugin's Lua module table with one function, init, which does nothing.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

@SuppressWarnings("unused")

/**
 * Lualoader, base for the plugins
 */
public class LuaLoader implements JavaFunction {

    private int init(LuaState L) {
        // Returning 0 sends no values back to Lua.
        return 0;
    }


    @Override
    public int invoke(LuaState L) {

        return L.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("init", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return init(L);
                    }
                })
        });
    }

}
