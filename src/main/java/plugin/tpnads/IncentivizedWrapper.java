package plugin.tpnads;

import androidx.annotation.NonNull;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Wraps the incentivized (rewarded) operations for an Ad Network. This class provides methods to
 * register for the available callbacks to the Lua layer, as well as having the Lua methods to call
 * back into the required functionality.
 */
public final class IncentivizedWrapper implements WrapperBase {
    @NonNull
    private TPNIncentivizedNetwork network;

    // A trigger for availability changed callback, which signature is: string, boolean.
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");

    // A trigger for a closed callback, which signature is: string, boolean (rewarded).
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedClosed");

    // A trigger for a click callback, which signature is: string.
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedClicked");

    public IncentivizedWrapper(@NonNull TPNIncentivizedNetwork network) {
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        luaFunctions.add(new cacheIncentivizedFunction());
        luaFunctions.add(new showIncentivizedFunction());
        luaFunctions.add(availabilityChangedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        availabilityChangedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
    }

    public void notifyAvailabilityChanged(@NonNull String zoneId, boolean available) {
        availabilityChangedCallback.callFunctionWith(zoneId, available);
    }

    public void notifyClosed(@NonNull String zoneId, boolean rewarded) {
        closedCallback.callFunctionWith(zoneId, rewarded);
    }

    public void notifyClicked(@NonNull String zoneId) {
        clickedCallback.callFunctionWith(zoneId);
    }

    private class cacheIncentivizedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheIncentivized";
        }

        @Override
        public int invoke(LuaState L) {
            network.cacheIncentivized(L.checkString(1));
            return 0;
        }
    }

    private class showIncentivizedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showIncentivized";
        }

        @Override
        public int invoke(LuaState L) {
            network.showIncentivized(L.checkString(1));
            return 0;
        }
    }
}
