package plugin.tpnads;

import android.content.SharedPreferences;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Wraps the incentivized interstitial operations for an Ad Network. This class provides methods
 * to register for the available callbacks to the Lua layer, as well as having the Lua
 * methods to call back into the required functionality.
 */
@Deprecated
public final class IncentivizedInterstitialWrapper implements WrapperBase {
    /**
     * Each name is the Lua function that registers a handler for that event.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClickedCallback");

    private TPNIncentivizedInterstitialNetwork network;

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        luaFunctions.add(new cacheIncentivizedInterstitialFunction());
        luaFunctions.add(new showIncentivizedInterstitialFunction());
        luaFunctions.add(new hasIncentivizedInterstitialReadyFunction());
        // These registrars let Lua attach handlers; the notify methods below invoke them.
        luaFunctions.add(loadedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(invalidatedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    @Override
    public void discardReferences() {
        // Releases the Lua handler references held by all five callbacks.
        loadedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
        invalidatedCallback.discard();
        availabilityChangedCallback.discard();
    }

    /**
     * Helper function to notify of an availability change.
     * @param available Whether it became available, or not.
     */
    public void notifyAvailabilityChanged(boolean available) {
        availabilityChangedCallback.callFunctionWith(available);
    }

    /**
     * Helper function to notify of an impression click.
     */
    public void notifyClicked() {
        // apply() updates the in-memory preferences at once and writes to disk later, so the flag
        // is readable before Lua is told.
        SharedPreferences.Editor prefs = plugin.tpnlibrarybase.tpnpersistence.LuaLoader.getPreferences().edit();
        prefs.putBoolean("impressionClicked", true);
        prefs.apply();
        clickedCallback.callFunctionWith();
    }

    /**
     * Helper function to notify of the closing of a Ad
     * @param viewCompleted Was the ad completed by the user ?
     */
    public void notifyClosed(boolean viewCompleted) {
        // The second value marks a normal close. A completed view sends (true, true), while
        // notifyFailed sends (false, false) through this same callback.
        closedCallback.callFunctionWith(viewCompleted, true);
    }

    /**
     * Helper function to notify of a failure to load an Ad
     */
    public void notifyFailed() {
        // Reuses the closed callback, so Lua tells a load failure apart from a close only by the
        // second value being false.
        closedCallback.callFunctionWith(false, false);
    }

    /**
     * Helper function to notify of a cache invalidation
     */
    public void notifyInvalidated() {
        // Always sends true.
        invalidatedCallback.callFunctionWith(true);
    }

    /**
     * Helper function to notify of a cache load
     */
    public void notifyLoaded(boolean success) {
        // Lua receives a single boolean for whether the load succeeded.
        loadedCallback.callFunctionWith(success);
    }

    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.cacheIncentivizedInterstitial();
            return 0;
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.showIncentivizedInterstitial();
            return 0;
        }
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasIncentivizedInterstitialReady";
        }

        @Override
        public int invoke(LuaState L) {
            // Returns exactly one boolean to Lua.
            L.pushBoolean(network.hasIncentivizedInterstitialReady());
            return 1;
        }
    }
}
