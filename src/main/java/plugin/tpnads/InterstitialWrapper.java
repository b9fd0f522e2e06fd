package plugin.tpnads;

import androidx.annotation.NonNull;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Wraps the interstitial operations for an Ad Network. This class provides methods to register for
 * the available callbacks to the Lua layer, as well as having the Lua methods to call back into
 * the required functionality.
 */
public final class InterstitialWrapper implements WrapperBase {
    @NonNull
    private TPNInterstitialNetwork network;

    // A trigger for availability changed callback, which signature is: string, boolean.
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");

    // A trigger for a closed callback, which signature is: string.
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosed");

    // A trigger for a click callback, which signature is: <no arguments>.
    private CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClicked");

    public InterstitialWrapper(@NonNull TPNInterstitialNetwork network) {
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        luaFunctions.add(new cacheInterstitialFunction());
        luaFunctions.add(new showInterstitialFunction());
        luaFunctions.add(new hasInterstitialReadyFunction());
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

    public void notifyClosed(@NonNull String zoneId) {
        closedCallback.callFunctionWith(zoneId);
    }

    public void notifyClicked() {
        clickedCallback.callFunctionWith();
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.cacheInterstitial(L.checkString(1));
            return 0;
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.showInterstitial(L.checkString(1));
            return 0;
        }
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState L) {
            L.pushBoolean(network.hasInterstitialReady(L.checkString(1)));
            return 1;
        }
    }
}
