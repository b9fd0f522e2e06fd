package com.naef.jnlua;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): a Lua error. Thrown inside a Java function
 * it becomes a Lua error with this message; a Lua error in a call from Java arrives as one.
 */
public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
