package plugin.tpnapplovinfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.love2d.android.GameTest;

public class AppLovinTest extends GameTest {

    @Test
    public void adsCacheShowAndReportBack() {
        lua("ads = require('plugin.tpnapplovinfactory').new()"
                + " ads.registerInterstitialAvailabilityChanged(function(zone, ok) interstitial = zone .. ' ' .. tostring(ok) end)"
                + " ads.registerInterstitialClosed(function(zone) closed = zone end)"
                + " ads.registerIncentivizedAvailabilityChanged(function(zone, ok) rewarded = zone .. ' ' .. tostring(ok) end)"
                + " ads.registerIncentivizedClosed(function(zone, reward) rewardClosed = zone .. ' ' .. tostring(reward) end)"
                + " ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter false", lua("return interstitial"));
        assertEquals("prize false", lua("return rewarded"));

        lua("ads.init({hasUserConsent = true})");
        lua("ads.cacheInterstitial('inter') ads.cacheIncentivized('prize')");
        assertEquals("inter true", lua("return interstitial"));
        assertEquals("prize true", lua("return rewarded"));
        assertEquals(true, lua("return ads.hasInterstitialReady('inter')"));

        lua("ads.showInterstitial('inter') ads.showIncentivized('prize')");
        assertEquals("inter", lua("return closed"));
        assertEquals("prize true", lua("return rewardClosed"));
        assertEquals(false, lua("return ads.hasInterstitialReady('inter')"));

        lua("closed = nil ads.showInterstitial('inter') ads.showIncentivized('prize')");
        assertEquals("inter", lua("return closed"));
        assertEquals("prize false", lua("return rewardClosed"));

        game.pause().stop().destroy();
        lua("interstitial = nil ads.cacheInterstitial('after destroy')");
        assertNull(lua("return interstitial"));
    }
}
