package plugin.tpnads;

import androidx.annotation.NonNull;

/**
 * Provides an entrypoint for the library to be able to instantiate new banner views, for a specific
 * location as defined in the code.
 */
public interface BannerProvider {
    /**
     * Notifies of the library requesting to prepare a view for an ad in this location. This
     * location is what's provided by the code that uses the library, meaning it can be different
     * from vendor to vendor.
     * @param location The given location we need to load the view for.
     * @param callback The callback to call, once our process has loaded the data required and the
     *                 view is ready to be used.
     */
    public void prepareBannerView(@NonNull String location, @NonNull AdViewCallback callback);
}
