package com.naef.jnlua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Stand-in for the game engine's Lua bridge: the stack API that the plugins call, run on LuaJ.
 * Lua numbers come to Java as Double, tables as HashMap and strings as String (or bytes); a Java
 * function called from Lua gets a state whose stack holds its arguments. Loading this class loads
 * the engine's native side of LuaCallback (the library that the luacallback.library property
 * names).
 */
public class LuaState {
    private static final int REGISTRYINDEX = -10000;

    static {
        // A copy per load: each Robolectric sandbox loads the library through its own class loader.
        try {
            Path copy = Files.createTempFile("luacallback", ".so");
            Files.copy(Paths.get(System.getProperty("luacallback.library", "target/native/libluacallback.so")), copy,
                    StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.toString());
            Files.delete(copy);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Globals globals;
    private final LuaTable registry;
    private final ArrayList<LuaValue> stack = new ArrayList<>();

    public LuaState() {
        globals = new Globals();
        registry = new LuaTable();
    }

    private LuaState(LuaState owner, Varargs args) {
        globals = owner.globals;
        registry = owner.registry;
        for (int i = 1; i <= args.narg(); i++) {
            stack.add(args.arg(i));
        }
    }

    /**
     * The standard libraries, and the engine's plugins: require "plugin.x" calls plugin.x.LuaLoader
     * with the module name as argument 1.
     */
    public void openLibs() {
        globals = JsePlatform.standardGlobals();
        LuaTable searchers = globals.get("package").get("searchers").checktable();
        searchers.insert(2, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
                    return function((JavaFunction) loader.getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new LuaError(e.toString());
                }
            }
        });
    }

    /**
     * Only empties the stack here, whereas JNLua's close also closes the Lua state, after which it
     * cannot be used.
     */
    public void close() {
        stack.clear();
    }

    // Stack

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = normalizeIndex(index);
        // An index past the top reads as nil here, whereas in Lua it holds no value at all, which
        // lua_isnil does not count as nil.
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    public int normalizeIndex(int index) {
        return index > 0 || index <= REGISTRYINDEX ? index : stack.size() + index + 1;
    }

    public void setTop(int top) {
        while (stack.size() < top) {
            stack.add(LuaValue.NIL);
        }
        while (stack.size() > top) {
            stack.remove(stack.size() - 1);
        }
    }

    public void pop(int count) {
        setTop(stack.size() - count);
    }

    public void insert(int index) {
        int position = normalizeIndex(index);
        stack.add(position - 1, stack.remove(stack.size() - 1));
    }

    public LuaType type(int index) {
        return LuaType.valueOf(get(index).typename().toUpperCase(Locale.ROOT));
    }

    public boolean isNil(int index) {
        return get(index).isnil();
    }

    public int length(int index) {
        return get(index).rawlen();
    }

    // Checks: a failed one is a Lua error

    private LuaRuntimeException argumentError(int index, String expected) {
        return new LuaRuntimeException(String.format("bad argument #%d (%s expected, got %s)", index, expected,
                get(index).typename()));
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argumentError(index, type.name().toLowerCase(Locale.ROOT));
        }
    }

    public String checkString(int index) {
        if (!get(index).isstring()) {
            throw argumentError(index, "string");
        }
        return get(index).tojstring();
    }

    public double checkNumber(int index) {
        if (!get(index).isnumber()) {
            throw argumentError(index, "number");
        }
        return get(index).checkdouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public byte[] checkBytes(int index) {
        checkString(index);
        return bytes(get(index));
    }

    public <T> ArrayList<T> checkArray(int index, Class<T> cls) {
        checkType(index, LuaType.TABLE);
        LuaValue table = get(index);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 1; i <= table.rawlen(); i++) {
            list.add(convert(table.rawget(i), cls));
        }
        return list;
    }

    public <T> HashMap<String, T> checkStringKeysMap(int index, Class<T> cls) {
        checkType(index, LuaType.TABLE);
        HashMap<String, T> map = new HashMap<>();
        forEach(get(index), (key, value) -> {
            if (key.type() != LuaValue.TSTRING) {
                throw new LuaRuntimeException(String.format("bad argument #%d (string keys expected, got %s)", index,
                        key.typename()));
            }
            map.put(key.tojstring(), convert(value, cls));
        });
        return map;
    }

    public Bundle checkBundle(int index) {
        checkType(index, LuaType.TABLE);
        return bundle(get(index));
    }

    private static Bundle bundle(LuaValue table) {
        Bundle bundle = new Bundle();
        forEach(table, (key, value) -> {
            String name = key.tojstring();
            switch (value.type()) {
                case LuaValue.TBOOLEAN:
                    bundle.putBoolean(name, value.toboolean());
                    break;
                case LuaValue.TNUMBER:
                    bundle.putDouble(name, value.todouble());
                    break;
                case LuaValue.TTABLE:
                    bundle.putBundle(name, bundle(value));
                    break;
                default:
                    bundle.putString(name, value.tojstring());
            }
        });
        return bundle;
    }

    // Lua to Java

    public String toString(int index) {
        return get(index).isstring() ? get(index).tojstring() : null;
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public <T> T toJavaObject(int index, Class<T> cls) {
        return convert(get(index), cls);
    }

    private static <T> T convert(LuaValue value, Class<T> cls) {
        Object object;
        if (cls == String.class && value.isstring()) {
            object = value.tojstring();
        } else if (cls == byte[].class && value.isstring()) {
            object = bytes(value);
        } else if (cls == LuaValueProxy.class) {
            object = new LuaValueProxy(value);
        } else {
            object = toJava(value);
        }
        if (object != null && !cls.isInstance(object)) {
            throw new LuaRuntimeException("cannot convert " + value.typename() + " to " + cls.getName());
        }
        return cls.cast(object);
    }

    private static Object toJava(LuaValue value) {
        switch (value.type()) {
            case LuaValue.TNIL:
                return null;
            case LuaValue.TBOOLEAN:
                return value.toboolean();
            case LuaValue.TNUMBER:
                return value.todouble();
            case LuaValue.TSTRING:
                return value.tojstring();
            case LuaValue.TTABLE:
                HashMap<Object, Object> map = new HashMap<>();
                forEach(value, (key, element) -> map.put(toJava(key), toJava(element)));
                return map;
            case LuaValue.TUSERDATA:
                return value.touserdata();
            default:
                return new LuaValueProxy(value);
        }
    }

    private static byte[] bytes(LuaValue value) {
        LuaString string = value.checkstring();
        byte[] bytes = new byte[string.length()];
        string.copyInto(0, bytes, 0, bytes.length);
        return bytes;
    }

    private static void forEach(LuaValue table, BiConsumer<LuaValue, LuaValue> action) {
        for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
            action.accept(entry.arg1(), entry.arg(2));
        }
    }

    // Java to Lua

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    public void pushJavaObject(Object object) {
        push(toLua(object));
    }

    public void pushMapAsTable(Map<Object, Object> map) {
        push(toLua(map));
    }

    public <T> void pushSetAsTable(Set<T> set) {
        LuaTable table = new LuaTable();
        for (T element : set) {
            table.set(toLua(element), LuaValue.TRUE);
        }
        push(table);
    }

    private LuaValue toLua(Object object) {
        if (object == null) {
            return LuaValue.NIL;
        } else if (object instanceof Boolean) {
            return LuaValue.valueOf((Boolean) object);
        } else if (object instanceof Number) {
            return LuaValue.valueOf(((Number) object).doubleValue());
        } else if (object instanceof String) {
            return LuaValue.valueOf((String) object);
        } else if (object instanceof byte[]) {
            return LuaValue.valueOf((byte[]) object);
        } else if (object instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (entry.getKey() != null) {
                    table.set(toLua(entry.getKey()), toLua(entry.getValue()));
                }
            }
            return table;
        } else if (object instanceof JavaFunction) {
            return function((JavaFunction) object);
        } else if (object instanceof LuaValueProxy) {
            return ((LuaValueProxy) object).value;
        }
        return LuaValue.userdataOf(object);
    }

    private LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState L = new LuaState(LuaState.this, args);
                int results;
                try {
                    results = function.invoke(L);
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                int top = L.stack.size();
                return LuaValue.varargsOf(L.stack.subList(top - results, top).toArray(new LuaValue[0]));
            }
        };
    }

    private LuaTable functionTable(NamedJavaFunction[] functions, LuaValue table) {
        LuaTable module = table.istable() ? table.checktable() : new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), function(function));
        }
        return module;
    }

    /**
     * Pushes a table of the functions; returns 1, the module value for require.
     */
    public int pushModuleTable(ModuleFunction[] functions) {
        push(functionTable(functions, LuaValue.NIL));
        return 1;
    }

    /**
     * Registers the functions as the module of that name (package.loaded) and leaves it on the
     * stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaTable module = functionTable(functions, loaded.get(moduleName));
        loaded.set(moduleName, module);
        push(module);
    }

    // Tables, globals, references and calls

    public void newTable() {
        push(new LuaTable());
    }

    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = get(index);
        LuaValue value = stack.remove(stack.size() - 1);
        table.set(key, value);
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    /**
     * Pops the top value into the table at index (the registry) and returns its key; -1 for nil.
     */
    public int ref(int index) {
        LuaValue value = stack.remove(stack.size() - 1);
        if (value.isnil()) {
            return -1;
        }
        LuaValue table = get(index);
        // Keys are the table's length plus one here, whereas Lua's luaL_ref reuses keys freed by
        // unref through a free list.
        int reference = table.rawlen() + 1;
        table.rawset(reference, value);
        return reference;
    }

    public void unref(int index, int reference) {
        get(index).rawset(reference, LuaValue.NIL);
    }

    public void call(int argumentCount, int resultCount) {
        int base = stack.size() - argumentCount - 1;
        LuaValue function = stack.get(base);
        LuaValue[] arguments = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        setTop(base);
        Varargs results = protectedCall(function, LuaValue.varargsOf(arguments));
        int count = resultCount < 0 ? results.narg() : resultCount;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
    }

    private static Varargs protectedCall(LuaValue function, Varargs arguments) {
        try {
            return function.invoke(arguments);
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    // The native side of LuaCallback calls these two.

    /**
     * The value at index, kept by the native side as the callback.
     */
    private Object valueAt(int index) {
        return get(index);
    }

    /**
     * Queues a call of the kept callback with this state's values on the game thread.
     */
    private void callLater(Object callback) {
        final Varargs arguments = LuaValue.varargsOf(stack.toArray(new LuaValue[0]));
        new Handler(Looper.getMainLooper()).post(() -> protectedCall((LuaValue) callback, arguments));
    }
}
