package plugin.tpnads;

import androidx.annotation.NonNull;

/**
 * The banner calls a network serves to the BannerWrapper.
 */
public interface TPNBannerNetwork {
    void prepareBanner(@NonNull String location);

    void showBanner(@NonNull String location, int viewPosition);

    void destroyShownBanner();
}
