package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for an AppLovin MAX fullscreen ad: it loads and reports loaded (or, with no network,
 * load failed), then shows (displayed, what played), and the user closes it later (hidden), each
 * on the main thread. Only one fullscreen ad is on screen at a time: another one fails to display.
 */
abstract class FullscreenAd implements MaxAd {
    static final int NO_NETWORK = -1;
    static final int ALREADY_SHOWING = -2;

    private static FullscreenAd showing;

    private final String adUnitId;
    private final Context context;
    private boolean ready;

    FullscreenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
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
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener().onAdLoadFailed(adUnitId, NO_NETWORK);
                return;
            }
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
            if (showing != null) {
                listener().onAdDisplayFailed(this, ALREADY_SHOWING);
                return;
            }
            showing = this;
            listener().onAdDisplayed(this);
            play();
            new Handler(Looper.getMainLooper()).post(() -> {
                showing = null;
                listener().onAdHidden(this);
            });
        });
    }
}
