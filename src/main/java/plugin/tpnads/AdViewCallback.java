package plugin.tpnads;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Callback used to signal the data loading is done, and the view is ready to be used
 * for a banner display.
 */
public interface AdViewCallback {
    /**
     * BannerHelper keeps the view under placementId until showBanner takes it.
     */
    void onAdViewLoaded(@NonNull String placementId, @NonNull View ready);
}
