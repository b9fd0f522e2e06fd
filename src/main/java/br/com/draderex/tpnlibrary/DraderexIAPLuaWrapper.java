/*
 * Bridges Lua calls to a DraderexIAP: createModuleFunctions builds the function table, and each
 * entry unpacks its stack arguments and calls the matching interface method. The implementation is
 * fixed at construction and shared by every entry.
 */
package br.com.draderex.tpnlibrary;

import androidx.annotation.NonNull;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Exposes a DraderexIAP implementation to Lua as module functions. Each function reads its arguments
 * from the Lua stack and returns 0, leaving no results.
 */
public final class DraderexIAPLuaWrapper {

    private final DraderexIAP draderexIAPImplementation;

    public DraderexIAPLuaWrapper(@NonNull DraderexIAP draderexIAPImplementation) {
        this.draderexIAPImplementation = draderexIAPImplementation;
    }

    @NonNull
    public ModuleFunction[] createModuleFunctions(@NonNull JavaFunction init) {
        return new ModuleFunction[]{
                new ModuleFunction("init", init),
                new ModuleFunction("loadProducts", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return loadProducts(state);
                    }
                }),
                new ModuleFunction("purchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return purchase(state);
                    }
                }),
                new ModuleFunction("purchaseSubscription", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return purchaseSubscription(state);
                    }
                }),
                new ModuleFunction("consumePurchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return consumePurchase(state);
                    }
                }),
                new ModuleFunction("restore", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return restore(state);
                    }
                }),
                new ModuleFunction("finishTransaction", new JavaFunction() {
                    @Override
                    public int invoke(LuaState state) {
                        return finishTransaction(state);
                    }
                })
        };
    }

    private int loadProducts(LuaState luaState) {
        // Argument 1 must be an array of strings and argument 2 is wrapped as a LuaCallback, so
        // the implementation can answer back into Lua.
        ArrayList keys = luaState.checkArray(1, String.class);
        LuaCallback callback = LuaCallback.fromLua(luaState, 2);
        draderexIAPImplementation.loadProducts(keys, callback);
        return 0;
    }

    private int purchase(LuaState luaState) {
        // The product id is the first Lua argument, checked to be a string.
        String productId = luaState.checkString(1);
        draderexIAPImplementation.purchase(productId);
        return 0;
    }

    private int purchaseSubscription(LuaState luaState) {
        String productId = luaState.checkString(1);
        draderexIAPImplementation.purchaseSubscription(productId);
        return 0;
    }

    private int consumePurchase(LuaState luaState) {
        String productId = luaState.checkString(1);
        draderexIAPImplementation.consumePurchase(productId);
        return 0;
    }

    private int restore(LuaState luaState) {
        // Takes no Lua arguments; the stack is not read.
        draderexIAPImplementation.restore();
        return 0;
    }

    private int finishTransaction(LuaState luaState) {
        // The table at argument 1 is converted to a Java Map and passed on as given.
        Map transactionTable = luaState.toJavaObject(1, Map.class);
        draderexIAPImplementation.finishTransaction(transactionTable);
        return 0;
    }

}
