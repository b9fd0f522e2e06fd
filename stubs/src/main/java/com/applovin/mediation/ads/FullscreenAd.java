package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for an AppLovin MAX fullscreen ad: it loads and reports loaded, then shows (displayed,
 * what played) and reports hidden, each on the main thread.
 */
abstract class FullscreenAd implements MaxAd {
    private final String adUnitId;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    abstract MaxAdListener listener();

    /**
     * What the user sees between displayed and hidden.
     */
    void play() {
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener().onAdLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener().onAdDisplayed(this);
            play();
            listener().onAdHidden(this);
        });
    }
}
