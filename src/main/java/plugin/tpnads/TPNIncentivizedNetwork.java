package plugin.tpnads;

import androidx.annotation.NonNull;

/**
 * The incentivized (rewarded) calls a network serves to the IncentivizedWrapper, each for a zone
 * id.
 */
public interface TPNIncentivizedNetwork {
    void cacheIncentivized(@NonNull String zoneId);

    void showIncentivized(@NonNull String zoneId);
}
