package plugin.tpnads;

import androidx.annotation.NonNull;

/**
 * This interface is a common way for all ad objects to notify of changes in their loading state.
 */
public interface AvailabilityListener {
    /**
     * AdObjectStorage calls this from the loader callback, which may be a background thread.
     */
    public void notifyAvailabilityChanged(@NonNull String placementId, boolean available);
}
