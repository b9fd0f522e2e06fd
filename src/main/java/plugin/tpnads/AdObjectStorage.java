package plugin.tpnads;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * This class handles access to AdObjects. Because the loading of an AdObject is done through a
 * vendor's loader, and the actual instance of an AdObject must have been created by one of those
 * vendor loading methods, this class allows storing those instances, as well as guarantee
 * atomic access to those instances.
 */
public class AdObjectStorage {
    /**
     * All the AdObjects available for a show request, mapped to the placementId. Once retrived,
     * they will be removed from this map.
     */
    @NonNull
    private final HashMap<String, AdObject> loadedAds = new HashMap<>();

    /**
     * Used to notify of any changes in which ads are loaded.
     */
    @NonNull
    private final AvailabilityListener availabilityListener;

    public AdObjectStorage(@NonNull AvailabilityListener availabilityListener) {
        this.availabilityListener = availabilityListener;
    }

    /**
     * Actually stores (synchronous) an AdObject into our loadedAds map.
     * @param placementId the placementId to store the Ad under.
     * @param adObject The Ad to store under the placementId.
     */
    private synchronized void addAdObject(@NonNull String placementId, @NonNull AdObject adObject) {
        // Synchronized because the loader callback arrives on a background thread while load and
        // removeForShow run elsewhere.
        loadedAds.put(placementId, adObject);
    }

    /**
     * Attempts to load an AdObject using the provided AdObjectLoader, and stores it into the object
     * loadedAds list when done loading. Throws if an Ad is already stored for this placementId.
     * @param activity The activity to use for the loading method.
     * @param placementId The unique placementId under which this AdObject will be stored.
     * @param adObjectLoader The loader to load the AdObject.
     */
    public synchronized void load(@NonNull final Activity activity, @NonNull final String placementId, @NonNull final AdObjectLoader adObjectLoader) {
        // Only ads already stored count. A load still in progress has put nothing here yet.
        if (loadedAds.get(placementId) != null) {
            throw new RuntimeException("Trying to cache an Ad for placementId " + placementId + ", but already had one.");
        }

        // loadAd should not be called on the UI thread, so it is run through AsyncTask.
        AsyncTask.execute(new Runnable() {
            // Runs on AsyncTask's default serial executor, so loadAd calls from several load
            // requests queue one after another.
            @Override
            public void run() {
                adObjectLoader.loadAd(activity, placementId, new AdObjectLoadedListener() {
                    @Override
                    public void onAdObjectFailedToLoad() {
                        // On failure nothing is stored. The listener hears false and load can be
                        // called again for this placementId.
                        availabilityListener.notifyAvailabilityChanged(placementId, false);
                    }

                    @Override
                    public void onAdObjectLoaded(@NonNull AdObject adObject) {
                        // Stored before notifying, so a listener that calls removeForShow in
                        // response finds the ad.
                        addAdObject(placementId, adObject);

                        // We have a valid AdObject ready to be displayed, notify that.
                        availabilityListener.notifyAvailabilityChanged(placementId, true);
                    }
                });
            }
        });
    }

    /**
     * Retrieves an AdObject for a specific placementId, removing it from the store. Throws
     * if there is no AdObject present in the store.
     * @param placementId The AdObject to retrieve from the store.
     * @return The requested AdObject if available.
     */
    @NonNull
    public synchronized AdObject removeForShow(@NonNull String placementId) {
        // Removal makes each ad showable once. A second show for the same placementId throws until
        // another load completes.
        AdObject adObject = loadedAds.remove(placementId);
        if (adObject == null) {
            throw new RuntimeException("Trying to show an Ad for placementId " + placementId + ", but none was available.");
        }
        return adObject;
    }
}
