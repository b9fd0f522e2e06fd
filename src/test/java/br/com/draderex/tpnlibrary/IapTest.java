/*
 * Checks that the Lua module built by DraderexIAPLuaWrapper passes each Lua call on to the
 * DraderexIAP store it wraps, in call order and with its arguments converted. It also checks that
 * a product map handed back through the store's callback reaches the Lua function given to
 * loadProducts. Store records one line per call and keeps the products callback, so the test can
 * answer later. The module is put into package.preload, so require 'iap' runs the loader that
 * builds its table.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.love2d.android.GameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

public class IapTest extends GameTest {

    /**
     * The store the IAP plugin hands in; it keeps each call it gets.
     */
    private static class Store implements DraderexIAP {
        /**
         * Each entry is the method name plus its converted argument, so one list comparison checks
         * both the call order and the conversion, for example the Lua table {'a', 'b'} arriving as
         * [a, b].
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Kept so the test can answer loadProducts after the Lua chunk has returned, the way a
         * store would reply later.
         */
        Callback productsCallback;

        @Override
        public void loadProducts(@NonNull ArrayList<String> keys, @NonNull Callback callback) {
            calls.add("loadProducts " + keys);
            productsCallback = callback;
        }

        @Override
        public void purchase(@NonNull String productId) {
            calls.add("purchase " + productId);
        }

        @Override
        public void purchaseSubscription(@NonNull String productId) {
            calls.add("purchaseSubscription " + productId);
        }

        @Override
        public void consumePurchase(@NonNull String productId) {
            calls.add("consumePurchase " + productId);
        }

        @Override
        public void restore() {
            calls.add("restore");
        }

        @Override
        public void finishTransaction(Map transactionTable) {
            calls.add("finishTransaction " + transactionTable);
        }
    }

    @Test
    public void luaCallsReachTheStore() {
        Store store = new Store();
        DraderexIAPLuaWrapper wrapper = new DraderexIAPLuaWrapper(store);
        // Passed to createModuleFunctions, so iap.init() is expected to reach it and record "init"
        // as the first entry.
        JavaFunction init = L -> {
            store.calls.add("init");
            return 0;
        };
        JavaFunction loader = L -> L.pushModuleTable(wrapper.createModuleFunctions(init));
        LuaState L = activity.getLuaState();
        // The chunk returns a Lua function that stores its argument in package.preload.iap;
        // call(1, 0) runs it with loader as that one argument, so a later require 'iap' pushes the
        // module table.
        L.pushJavaObject(lua("return function(loader) package.preload.iap = loader end"));
        L.pushJavaObject(loader);
        L.call(1, 0);

        lua("iap = require 'iap' iap.init() iap.loadProducts({'a', 'b'}, function(products) loaded = products end)"
                + " iap.purchase('p1') iap.purchaseSubscription('s1') iap.consumePurchase('p1') iap.restore()"
                + " iap.finishTransaction({id = 't1'})");
        assertEquals(Arrays.asList("init", "loadProducts [a, b]", "purchase p1", "purchaseSubscription s1",
                "consumePurchase p1", "restore", "finishTransaction {id=t1}"), store.calls);

        // The product map reaches Lua through the main looper queue, so the global loaded is read
        // only after idle() has delivered it.
        store.productsCallback.invokeWith(Collections.singletonMap("a", "1.99"));
        idle();
        assertEquals(Collections.singletonMap("a", "1.99"), lua("return loaded"));
        // Calling purchase without an id raises a Lua argument error instead of reaching the
        // store.
        assertTrue(luaError("iap.purchase()").contains("string expected, got nil"));
    }
}
