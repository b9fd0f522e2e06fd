package plugin.tpnads;

import androidx.annotation.NonNull;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Wraps the Banner operations for an Ad Network. This class provides methods to register for
 * the available callbacks to the Lua layer, as well as having the Lua methods to call back into
 * the required functionality.
 */
public final class BannerWrapper implements WrapperBase, AvailabilityListener {
    // This object hands over directive to the vendor implementation, which is network-specific.
    @NonNull
    private TPNBannerNetwork network;

    // A trigger for availability changed callback, which signature is: string, boolean.
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerBannerAvailabilityChanged");

    // A trigger for a click callback, which signature is: <no arguments>.
    private CallbackFunction clickedCallback = new CallbackFunction("registerBannerClicked");

    public BannerWrapper(@NonNull TPNBannerNetwork network) {
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions) {
        // The three Lua actions plus the two registrars that Lua uses to attach its handlers.
        luaFunctions.add(new prepareBannerFunction());
        luaFunctions.add(new showBannerFunction());
        luaFunctions.add(new destroyBannerFunction());
        luaFunctions.add(availabilityChangedCallback);
        luaFunctions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        // Releases the Lua handler references held by both callbacks.
        availabilityChangedCallback.discard();
        clickedCallback.discard();
    }

    /**
     * Helper function to notify of an availability change.
     *
     * @param placementId The placementId for this change.
     * @param available   Whether it became available, or not.
     */
    @Override
    public void notifyAvailabilityChanged(@NonNull String placementId, boolean available) {
        // Lua receives two values, for example ("top", true).
        availabilityChangedCallback.callFunctionWith(placementId, available);
    }

    /**
     * Helper function to notify of an impression click.
     */
    public void notifyClicked() {
        clickedCallback.callFunctionWith();
    }

    /**
     * Impl of the Lua prepareBanner function.
     */
    private class prepareBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareBanner";
        }

        @Override
        public int invoke(LuaState L) {
            // A non-string location raises a Lua error before the network is reached.
            network.prepareBanner(L.checkString(1));
            return 0;
        }
    }

    /**
     * Impl of the Lua showBanner function.
     */
    private class showBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showBanner";
        }

        @Override
        public int invoke(LuaState L) {
            // Argument 2 must be an integer. It is the view position handed to the network.
            network.showBanner(L.checkString(1), L.checkInteger(2));
            return 0;
        }
    }

    /**
     * Impl of the Lua destroyShownBanner function.
     */
    private class destroyBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "destroyShownBanner";
        }

        @Override
        public int invoke(LuaState L) {
            network.destroyShownBanner();
            return 0;
        }
    }
}
