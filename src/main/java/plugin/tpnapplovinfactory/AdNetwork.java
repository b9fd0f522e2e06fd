/*
 * Connects AppLovin MAX interstitial and rewarded ads to the plugin's wrapper objects, using each
 * zone id as the MAX ad unit id. init starts the SDK, and cache calls are refused until its
 * completion callback sets the inited flag. A cache call creates an ad for a zone, records it in a
 * per-kind map and starts loading it. Two listener instances, shared by every zone, turn load,
 * click, display and hide events into wrapper notifications, telling zones apart by the ad's unit
 * id. Showing or a failed load removes the zone's entry, so each loaded ad is shown at most once
 * and a new cache call is needed before the next showing.
 */
package plugin.tpnapplovinfactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.HashMap;

import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class AdNetwork extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
  private static final String TAG = "TPNAppLovin";

  /**
   * Assigned only in addWrappers; every cache, show and listener path uses these, so addWrappers
   * must have run before any of them or they are null.
   */
  private InterstitialWrapper interstitialWrapper;
  private IncentivizedWrapper rewardedWrapper;

  private AppLovinSdk sdk;
  /**
   * Zone id to an ad that is loading or loaded; a key being present blocks further cache calls for
   * that zone until show or a load failure removes it.
   */
  private HashMap<String, MaxInterstitialAd> interstitialAds = new HashMap<>();
  private HashMap<String, MaxRewardedAd> rewardedAds = new HashMap<>();

  /**
   * One listener object serves every rewarded zone, so its reward flag is shared across zones
   * rather than kept per ad.
   */
  private MaxRewardedListener maxRewardedListener = new MaxRewardedListener();
  private MaxInterstitialListener maxInterstitialListener = new MaxInterstitialListener();

  /**
   * Set to true only inside the SDK initialization callback; if that never fires, every cache call
   * keeps reporting the zone as unavailable.
   */
  private boolean inited = false;

  @Override
  protected void addWrappers() {
    wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    wrappers.add(rewardedWrapper = new IncentivizedWrapper(this));
  }

  @Override
  public void cacheIncentivized(@NonNull final String zoneId) {
    Log.d(TAG, "cacheIncentivized for zoneId " + zoneId);

    // Not queued: the wrapper is told the zone has no ad, and the caller has to request caching
    // again once initialization has completed.
    if (!inited) {
      Log.d(TAG, "ignoring cacheIncentivized call, sdk did not finish initializing " + zoneId);
      rewardedWrapper.notifyAvailabilityChanged(zoneId, false);
      return;
    }

    if (rewardedAds.containsKey(zoneId)) {
      Log.d(TAG, "ignoring cacheIncentivized call, already caching for zoneId " + zoneId);
      return;
    }

    MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(zoneId, TPNEnvironmentBase.getActivity().get());
    rewardedAd.setListener(maxRewardedListener);

    // The entry is stored before loadAd so that a second cache call made during the load is
    // ignored, and the failure callback can find and drop it.
    rewardedAds.put(zoneId, rewardedAd);
    rewardedAd.loadAd();
  }

  @Override
  public void cacheInterstitial(String zoneId) {
    Log.d(TAG, "cacheInterstitial for zoneId " + zoneId);

    if (!inited) {
      Log.d(TAG, "ignoring cacheInterstitial call, sdk did not finish initializing " + zoneId);
      interstitialWrapper.notifyAvailabilityChanged(zoneId, false);
      return;
    }

    if (interstitialAds.containsKey(zoneId)) {
      Log.d(TAG, "ignoring cacheInterstitial call, already caching for zoneId " + zoneId);
      return;
    }

    // Unlike the rewarded path, which uses getInstance, a new interstitial object is constructed
    // for each cache call that gets past the duplicate check.
    MaxInterstitialAd interstitialAd = new MaxInterstitialAd(zoneId, TPNEnvironmentBase.getActivity().get());
    interstitialAd.setListener(maxInterstitialListener);

    interstitialAds.put(zoneId, interstitialAd);
    interstitialAd.loadAd();
  }

  @Override
  public boolean hasInterstitialReady(String zoneId) {
    MaxInterstitialAd interstitialAd = interstitialAds.get(zoneId);
    // False for a zone never cached, for one still loading, and for one already shown, since
    // showing removes the entry.
    return interstitialAd != null && interstitialAd.isReady();
  }

  @Override
  protected void init(Bundle config) {
    final Activity activity = TPNEnvironmentBase.getActivity().get();
    // Bundle.getBoolean returns false when the key is absent, so a missing flag means no consent,
    // and therefore do-not-sell is set to true.
    final boolean hasUserConsent = config.getBoolean("hasUserConsent");

    sdk = AppLovinSdk.getInstance(activity);
    sdk.setMediationProvider("max");

    AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
      @Override
      public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        // Privacy settings are applied before inited becomes true, so no ad can be requested until
        // they are in place.
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity);
        AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, activity);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        inited = true;
      }
    });
  }

  @Override
  public void showIncentivized(@NonNull final String zoneId) {
    Log.d(TAG, "showIncentivized for zoneId " + zoneId);

    // Removing first means the next cache call always creates a new entry. A not-ready ad is
    // dropped from the map and reported as closed without reward, like a missing one.
    MaxRewardedAd rewardedAd = rewardedAds.remove(zoneId);

    if (rewardedAd != null) {
      // This branch and the missing-ad branch both report a close with the reward flag set to
      // false, so the caller still gets a close for the zone.
      if (!rewardedAd.isReady()) {
        Log.d(TAG, "Trying to display a not-ready rewarded Ad for zoneId " + zoneId);
        rewardedWrapper.notifyClosed(zoneId, false);
        return;
      }

      rewardedAd.showAd();
    } else {
      rewardedWrapper.notifyClosed(zoneId, false);
    }
  }

  @Override
  public void showInterstitial(String zoneId) {
    Log.d(TAG, "showInterstitial for zoneId " + zoneId);

    // Removed whether or not it can be shown; a not-ready or missing ad is reported straight away
    // as closed.
    MaxInterstitialAd interstitialAd = interstitialAds.remove(zoneId);

    if (interstitialAd != null && interstitialAd.isReady()) {
      interstitialAd.showAd();
    } else {
      interstitialWrapper.notifyClosed(zoneId);
    }
  }

  private class MaxRewardedListener implements MaxRewardedAdListener {
    /**
     * Cleared when an ad is displayed and set on reward. Its value when the ad is hidden decides
     * whether the close grants the reward.
     */
    private boolean shouldGiveReward = false;

    @Override
    public void onAdClicked(final MaxAd ad) {
      Log.d(TAG, "MaxRewardedListener.onAdClicked for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      rewardedWrapper.notifyClicked(ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int error) {
      Log.i(TAG, "MaxRewardedListener.onAdDisplayFailed for zoneId " + ad.getAdUnitId() + " with code " + error);
      // The entry was already removed in showIncentivized, so only the wrapper needs to hear of
      // the failure, as a close without reward.
      rewardedWrapper.notifyClosed(ad.getAdUnitId(), false);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
      Log.d(TAG, "MaxRewardedListener.onAdDisplayed for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      // Reset so that a reward from an earlier showing is not carried into this one.
      shouldGiveReward = false;
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
      Log.d(TAG, "MaxRewardedListener.onAdHidden for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      // Example: displayed, then onUserRewarded, then hidden, gives true; displayed and hidden
      // without a reward event gives false.
      rewardedWrapper.notifyClosed(ad.getAdUnitId(), shouldGiveReward);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final int error) {
      Log.i(TAG, "MaxRewardedListener.onAdLoadFailed for zoneId " + adUnitId + " with code " + error);
      // Dropped so that a later cache call for this zone loads again.
      rewardedAds.remove(adUnitId);
      rewardedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
      Log.i(TAG, "MaxRewardedListener.onAdLoaded for zoneId " + ad.getAdUnitId());
      // Availability is reported for the ad unit id, which equals the zone id the ad was created
      // with; the entry stays in the map until it is shown.
      rewardedWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
      Log.d(TAG, "MaxRewardedListener.onRewardedVideoCompleted for zoneId " + ad.getAdUnitId() + " and ad " + ad);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
      Log.d(TAG, "MaxRewardedListener.onRewardedVideoStarted for zoneId " + ad.getAdUnitId() + " and ad " + ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
      Log.d(TAG, "MaxRewardedListener.onUserRewarded for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      shouldGiveReward = true;
    }
  }

  private class MaxInterstitialListener implements MaxAdListener {
    @Override
    public void onAdClicked(MaxAd ad) {
      Log.d(TAG, "InterstitialDisplayListener.adClicked for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      // Unlike the rewarded path, no zone id is passed with an interstitial click.
      interstitialWrapper.notifyClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int error) {
      Log.d(TAG, "InterstitialAdLoadListener.onAdDisplayFailed for zoneId " + ad.getAdUnitId() + " with errorCode " + error);
      // A display failure is reported the same way as a normal close, so the caller sees a single
      // kind of end for every showing.
      interstitialWrapper.notifyClosed(ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
      Log.d(TAG, "InterstitialDisplayListener.adDisplayed for zoneId " + ad.getAdUnitId() + " and ad " + ad);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
      Log.d(TAG, "InterstitialDisplayListener.adHidden for zoneId " + ad + " and ad " + ad);
      interstitialWrapper.notifyClosed(ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final int error) {
      Log.d(TAG, "InterstitialAdLoadListener.failedToReceiveAd for zoneId " + adUnitId + " with errorCode " + error);
      // Dropping the entry lets a later cacheInterstitial call for the same zone create and load a
      // new ad.
      interstitialAds.remove(adUnitId);
      interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
      Log.d(TAG, "InterstitialAdLoadListener.adReceived for zoneId " + ad.getAdUnitId() + " and ad " + ad);
      interstitialWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
    }
  }
}
