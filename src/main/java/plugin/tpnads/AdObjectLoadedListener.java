package plugin.tpnads;

import androidx.annotation.NonNull;

/**
 * Listens to when an AdObject is successfully loaded, or failed to load.
 */
public interface AdObjectLoadedListener {
    /**
     * Called when an Ad was successfully loaded.
     * @param adObject The now loaded ad object.
     */
    void onAdObjectLoaded(@NonNull AdObject adObject);

    /**
     * Called if we failed to load an AdObject.
     */
    void onAdObjectFailedToLoad();
}
