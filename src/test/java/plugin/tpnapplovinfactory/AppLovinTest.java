/*
 * Tests the ads object returned by plugin.tpnapplovinfactory.new(). Its registered callbacks write
 * the zone and a flag into Lua globals. Caching before init reports each zone as unavailable,
 * while after init with user consent caching succeeds. Showing reports a close, and a shown zone
 * must be cached again before it is ready. After the activity is destroyed, caching reports
 * nothing. The second test removes the active network through the connectivity shadow to make
 * loads fail and retry, and checks how closes are reported when a show fails.
 */
package plugin.tpnapplovinfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.love2d.android.GameTest;

public class AppLovinTest extends GameTest {

    /**
     * Each callback stores "zone flag" in its own global, so a later check shows which zone
     * reported what.
     */
    private void newAds() {
        lua("ads = require('plugin.tpnapplovinfactory').new()"
                + " ads.registerInterstitialAvailabilityChanged(function(zone, ok) interstitial = zone .. ' ' .. tostring(ok) end)"
                + " ads.registerInterstitialClosed(function(zone) closed = zone end)"
                + " ads.registerIncentivizedAvailabilityChanged(function(zone, ok) rewarded = zone .. ' ' .. tostring(ok) end)"
                + " ads.registerIncentivizedClosed(function(zone, reward) rewardClosed = zone .. ' ' .. tostring(reward) end)");
    }

    @Test
    public void adsCacheShowAndReportBack() {
        newAds();
        // Before init, caching reports both zones as unavailable.
        lua("ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter false", lua("return interstitial"));
        assertEquals("prize false", lua("return rewarded"));

        lua("ads.init({hasUserConsent = true})");
        lua("ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter true", lua("return interstitial"));
        assertEquals("prize true", lua("return rewarded"));
        assertEquals(true, lua("return ads.hasInterstitialReady('inter')"));

        // The interstitial close reports its zone; the incentivized close reports its reward as
        // true.
        lua("ads.showInterstitial('inter')");
        lua("ads.showIncentivized('prize')");
        assertEquals("inter", lua("return closed"));
        assertEquals("prize true", lua("return rewardClosed"));
        assertEquals(false, lua("return ads.hasInterstitialReady('inter')"));

        // Showing again without caching still reports a close, now with reward false, and the
        // interstitial is no longer ready.
        lua("closed = nil ads.showInterstitial('inter') ads.showIncentivized('prize')");
        assertEquals("inter", lua("return closed"));
        assertEquals("prize false", lua("return rewardClosed"));

        // After the activity is destroyed, caching sends no availability callback, so the global
        // stays nil.
        game.pause().stop().destroy();
        lua("interstitial = nil ads.cacheInterstitial('after destroy')");
        assertNull(lua("return interstitial"));
    }

    @Test
    public void failedLoadsCanBeRetriedAndFailedShowsStillReportAClose() {
        newAds();
        lua("ads.init({hasUserConsent = true})");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, loads report false; restoring the saved network info lets the
        // same caches succeed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lua("ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter false", lua("return interstitial"));
        assertEquals("prize false", lua("return rewarded"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        lua("ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter true", lua("return interstitial"));
        assertEquals("prize true", lua("return rewarded"));

        // A zone cached and shown in the same chunk closes with reward false.
        lua("ads.cacheIncentivized('loading') ads.showIncentivized('loading')");
        assertEquals("loading false", lua("return rewardClosed"));

        // A zone can be cached while another is shown, and the shown zone still closes with reward
        // true.
        lua("ads.showIncentivized('prize') ads.cacheIncentivized('other')");
        assertEquals("other true", lua("return rewarded"));
        assertEquals("prize true", lua("return rewardClosed"));

        // With the interstitial shown first in the same chunk, the incentivized show fails and
        // still reports its close, with reward false.
        lua("ads.showInterstitial('inter') ads.showIncentivized('other')");
        assertEquals("inter", lua("return closed"));
        assertEquals("other false", lua("return rewardClosed"));
        // After both are cached again and shown in the opposite order, both report normal closes.
        lua("closed = nil ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        lua("ads.showIncentivized('prize') ads.showInterstitial('inter')");
        assertEquals("prize true", lua("return rewardClosed"));
        assertEquals("inter", lua("return closed"));
    }
}
