package com.naef.jnlua;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): the types of Lua values.
 */
public enum LuaType {
    NIL, BOOLEAN, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
