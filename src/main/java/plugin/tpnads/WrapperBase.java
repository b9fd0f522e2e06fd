package plugin.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * A set of Lua functions for one ad format, with the callbacks Lua registers on it.
 */
public interface WrapperBase {
    /**
     * Adds this wrapper's Lua functions to the list that becomes the module table.
     */
    void addFunctions(ArrayList<NamedJavaFunction> luaFunctions);

    /**
     * Drops the Lua callbacks held by this wrapper.
     */
    void discardReferences();
}
