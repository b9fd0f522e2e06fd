package plugin.tpnads;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Represents an Ad Object that can be cached until used with show(). An AdObject is instantiated
 * by an AdObjectLoader.
 */
public interface AdObject {
    /**
     * Displays this ad, using the specified activity as context.
     * @param activity The activity to display the ad from.
     */
    void show(@NonNull Activity activity);
}
