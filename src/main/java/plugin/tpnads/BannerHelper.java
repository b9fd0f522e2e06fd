package plugin.tpnads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * This class implements the Banner Lua calls and is linked to the BannerWrapper.
 *
 * The banner logic is a bit more complicated that the fullscreen ads we already got, as it is
 * split into 3 steps: loading, preparing and displaying.
 *
 * The *loading* step is purely done at the network level, or otherwise in a place where you added
 * your banner provider. It is purely calling up to the network Ads SDK to create a banner view
 * that we can then later add to the activity display. It is to be called on the UI thread.
 *
 * The *preparing* step is run on the UI thread. When receiving a prepareBanner lua call
 * from the Library, we ask the banner provider to create the view for that location. Once
 * creation of that view is done, it will call the onAdViewLoaded back. We keep hold of this view
 * reference, waiting for a showBanner lua call.
 *
 * The *display* step is triggered when the library calls showBanner. A view must already have
 * been prepared for that location; we grab it from the cache and add it to the activity.
 */
public class BannerHelper implements TPNBannerNetwork, AdViewCallback {
    private static final String TAG = "BannerHelper";

    /**
     * Provides the provider to use in order to create new views.
     */
    @NonNull
    private BannerProvider bannerProvider;

    /**
     * The map of views that have been prepared for display, but are currently not visible.
     */
    @NonNull
    private Map<String, View> preparedViews = new HashMap<>();

    /**
     * The view currently displayed on screen, null if nothing is displayed.
     */
    @Nullable
    private View displayedView = null;


    public BannerHelper(@NonNull BannerProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

    @Override
    public synchronized void destroyShownBanner() {
        // Destroying with no banner on screen is an error, not a no-op.
        if (displayedView == null) {
            throw new RuntimeException("Trying to destroy a banner, but we don't have a visible banner.");
        }

        // Reset ourselves to not hold any view, we now own the View.
        final View viewToRemove = displayedView;
        // Cleared under the lock before posting, so a showBanner right after this succeeds even
        // while the old view is still attached.
        displayedView = null;
        TPNEnvironmentBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivityInterface activity = TPNEnvironmentBase.getActivity();
                if (activity != null) {
                    // If no activity exists when this runs, the view stays attached and nothing
                    // here refers to it any more.
                    activity.removeView(viewToRemove);
                }
            }
        });
    }

    @Override
    public synchronized void onAdViewLoaded(@NonNull String location, @NonNull View view) {
        // A second view for the same location replaces the first.
        preparedViews.put(location, view);
    }

    /**
     * Releases any resources held by this class around the Banner logic.
     */
    public synchronized void onDestroy() {
        // Drops references only. A view already on screen is not removed.
        preparedViews.clear();
        displayedView = null;
    }

    @Override
    public synchronized void prepareBanner(@NonNull final String location) {
        // There must be no banner already prepared for this location, otherwise this is invalid.
        if (preparedViews.containsKey(location)) {
            throw new RuntimeException(String.format("prepareBanner called, but we already have a preparedView for location %s", location));
        }

        // Preparation finishes later. The view appears in preparedViews only when the provider
        // calls onAdViewLoaded, so an earlier showBanner throws.
        TPNEnvironmentBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerProvider.prepareBannerView(location, BannerHelper.this);
            }
        });
    }

    @Override
    public synchronized void showBanner(@NonNull final String location, final int viewPosition) {
        if (displayedView != null) {
            throw new RuntimeException("Trying to show a banner, but we already have a visible banner.");
        }

        // Get our new view to display from the cache; it must have been prepared beforehand.
        final View viewToDisplay = preparedViews.get(location);
        if (viewToDisplay == null) {
            throw new RuntimeException("Trying to show a banner, but we don't have a prepared banner.");
        }
        // The view moves from prepared to displayed, so each prepared view is shown at most once
        // and the location must be prepared again.
        displayedView = viewToDisplay;
        preparedViews.remove(location);

        TPNEnvironmentBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivityInterface activity = TPNEnvironmentBase.getActivity();
                if (activity != null) {
                    // viewPosition is passed through unchanged from the second Lua argument.
                    activity.addView(viewToDisplay, viewPosition);
                }
            }
        });
    }
}
