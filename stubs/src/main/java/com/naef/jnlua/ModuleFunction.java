package com.naef.jnlua;

/**
 * Stand-in for the engine's Lua bridge (see LuaState): a module table entry, a name and its
 * function.
 */
public class ModuleFunction implements NamedJavaFunction {
    private final String name;
    private final JavaFunction function;

    public ModuleFunction(String name, JavaFunction function) {
        this.name = name;
        this.function = function;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState L) {
        return function.invoke(L);
    }
}
