package plugin.tpnads;

/**
 * The incentivized interstitial calls a network serves to the IncentivizedInterstitialWrapper.
 */
@Deprecated
public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial();

    void showIncentivizedInterstitial();

    boolean hasIncentivizedInterstitialReady();
}
