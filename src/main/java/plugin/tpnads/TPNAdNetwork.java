package plugin.tpnads;

import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * Base for an ad network instance. Invoked with its instance name on top of the stack, it
 * registers a module of that name holding init(config) and the functions of every wrapper, and
 * leaves it on the stack. The wrappers' Lua callbacks are dropped when the activity is destroyed.
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
    protected ArrayList<WrapperBase> wrappers = new ArrayList<>();

    /**
     * Adds the network's wrappers to wrappers.
     */
    protected abstract void addWrappers();

    /**
     * Called from Lua's init(config), with the config table as a Bundle.
     */
    protected abstract void init(Bundle config);

    public TPNAdNetwork() {
        TPNEnvironmentBase.registerActivityListeners(this);
    }

    @Override
    public int invoke(LuaState L) {
        String instanceName = L.checkString(-1);
        addWrappers();

        ArrayList<NamedJavaFunction> luaFunctions = new ArrayList<>();
        luaFunctions.add(new NamedJavaFunction() {
            @Override
            public String getName() {
                return "init";
            }

            @Override
            public int invoke(LuaState L) {
                init(L.checkBundle(1));
                return 0;
            }
        });
        for (WrapperBase wrapper : wrappers) {
            wrapper.addFunctions(luaFunctions);
        }
        L.register(instanceName, luaFunctions.toArray(new NamedJavaFunction[0]));
        return 1;
    }

    @Override
    public void onDestroy() {
        for (WrapperBase wrapper : wrappers) {
            wrapper.discardReferences();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
