package com.naef.jnlua;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): a Java function with its name in a module.
 */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
