package plugin.tpnads;

/**
 * The interstitial calls a network serves to the InterstitialWrapper, each for a zone id.
 */
public interface TPNInterstitialNetwork {
    void cacheInterstitial(String zoneId);

    void showInterstitial(String zoneId);

    boolean hasInterstitialReady(String zoneId);
}
