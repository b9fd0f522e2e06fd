package com.naef.jnlua;

import org.luaj.vm2.LuaValue;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): a Lua value held on the Java side, got from
 * toJavaObject and pushed back by pushJavaObject.
 */
public final class LuaValueProxy {
    final LuaValue value;

    LuaValueProxy(LuaValue value) {
        this.value = value;
    }
}
