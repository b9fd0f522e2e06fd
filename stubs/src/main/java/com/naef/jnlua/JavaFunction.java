package com.naef.jnlua;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): a Java function callable from Lua. It reads
 * its arguments from the stack and returns how many values on top of it are its results.
 */
public interface JavaFunction {
    int invoke(LuaState L);
}
