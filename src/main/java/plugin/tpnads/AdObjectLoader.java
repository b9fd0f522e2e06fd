package plugin.tpnads;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Loads an Ad Object that can be displayed via a specific network's loading method.
 */
public interface AdObjectLoader {
    /**
     * Loads an AdObject. This method can be called from any thread, and should invoke back the
     * onAdObjectLoaded or onAdObjectFailedToLoad callback on a background thread.
     * @param activity The activity to use as context to load.
     * @param placementId The unique ID that will later be used to get a specific Ad.
     * @param adObjectLoadedListener The listener that will be notified when this Ad is either
     *                               loaded or failed to load.
     */
    void loadAd(@NonNull Activity activity, @NonNull String placementId, @NonNull AdObjectLoadedListener adObjectLoadedListener);
}
