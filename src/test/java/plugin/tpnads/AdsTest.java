/*
 * Tests the tpnads building blocks: BannerWrapper over a BannerHelper, AdObjectStorage, and
 * IncentivizedInterstitialWrapper over a network. Wrappers become Lua modules through
 * registerModule, and Lua then drives them with require. Java-side notify calls reach the
 * registered Lua callbacks only after idle() delivers them, which is why each check of a Lua
 * global follows an idle().
 */
package plugin.tpnads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.naef.jnlua.NamedJavaFunction;

import org.junit.Test;
import org.love2d.android.GameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdsTest extends GameTest {

    /**
     * register leaves the module table on the Lua stack, so pop(1) restores the stack; require
     * then finds the module under this name.
     */
    private void registerModule(String name, WrapperBase wrapper) {
        ArrayList<NamedJavaFunction> functions = new ArrayList<>();
        wrapper.addFunctions(functions);
        activity.getLuaState().register(name, functions.toArray(new NamedJavaFunction[0]));
        activity.getLuaState().pop(1);
    }

    @Test
    public void bannerPreparesShowsAndDestroys() {
        List<View> prepared = new ArrayList<>();
        // The banner loader answers at once with a new View, recorded so the test can inspect the
        // one that gets shown.
        BannerWrapper wrapper = new BannerWrapper(new BannerHelper((location, callback) -> {
            View view = new View(activity);
            prepared.add(view);
            callback.onAdViewLoaded(location, view);
        }));
        registerModule("banner", wrapper);

        lua("banner = require 'banner'"
                + " banner.registerBannerAvailabilityChanged(function(location, ok) availability = location .. ' ' .. tostring(ok) end)"
                + " banner.registerBannerClicked(function() clicked = true end)");
        // Showing before any banner is prepared raises a Lua error.
        assertTrue(luaError("banner.showBanner('bottom', 80)").endsWith("Trying to show a banner, but we don't have a prepared banner."));
        lua("banner.prepareBanner('bottom') banner.showBanner('bottom', 80)");
        View shown = prepared.get(0);
        assertSame(activity, shown.getContext());
        // The location 'bottom' becomes bottom gravity in the FrameLayout parameters, and the view
        // is attached to a parent.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);
        assertTrue(shown.getParent() != null);
        lua("banner.prepareBanner('bottom')");
        // Preparing another banner does not allow a second show while one is still visible.
        assertTrue(luaError("banner.showBanner('bottom', 80)").endsWith("Trying to show a banner, but we already have a visible banner."));

        lua("banner.destroyShownBanner()");
        // Destroying detaches the shown view; a second destroy then fails because nothing is
        // visible.
        assertNull(shown.getParent());
        assertTrue(luaError("banner.destroyShownBanner()").endsWith("Trying to destroy a banner, but we don't have a visible banner."));

        // These notifications come from Java; the Lua callbacks run only after idle().
        wrapper.notifyAvailabilityChanged("bottom", true);
        wrapper.notifyClicked();
        idle();
        assertEquals("bottom true", lua("return availability"));
        assertEquals(true, lua("return clicked"));
    }

    @Test
    public void adObjectStorageKeepsEachLoadedAdForOneShow() throws Exception {
        // The test waits on a latch for both load answers, up to five seconds, and the list is
        // synchronized so listener additions made on another thread are kept.
        List<String> availability = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch loads = new CountDownLatch(2);
        AdObjectStorage storage = new AdObjectStorage((placementId, available) -> {
            availability.add(placementId + " " + available);
            loads.countDown();
        });
        // Showing the ad appends "shown" to the same list, where it becomes the third entry.
        AdObject ad = activity -> availability.add("shown");
        // The placement "broken" reports a load failure; any other placement loads the shared ad.
        AdObjectLoader loader = (activity, placementId, listener) -> {
            if (placementId.equals("broken")) {
                listener.onAdObjectFailedToLoad();
            } else {
                listener.onAdObjectLoaded(ad);
            }
        };

        storage.load(activity, "video", loader);
        storage.load(activity, "broken", loader);
        assertTrue(loads.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("video true", "broken false"), availability);
        // Loading a placement that already holds a loaded ad throws.
        assertThrows(RuntimeException.class, () -> storage.load(activity, "video", loader));

        // removeForShow hands the stored ad out once; asking again for the same placement throws
        // with the message checked below.
        storage.removeForShow("video").show(activity);
        assertEquals("shown", availability.get(2));
        RuntimeException none = assertThrows(RuntimeException.class, () -> storage.removeForShow("video"));
        assertEquals("Trying to show an Ad for placementId video, but none was available.", none.getMessage());
    }

    @Test
    public void incentivizedInterstitialCallsAndCallbacks() {
        // The network records each call, so the Lua calls can be checked in order.
        List<String> calls = new ArrayList<>();
        IncentivizedInterstitialWrapper wrapper = new IncentivizedInterstitialWrapper(new TPNIncentivizedInterstitialNetwork() {
            @Override
            public void cacheIncentivizedInterstitial() {
                calls.add("cache");
            }

            @Override
            public void showIncentivizedInterstitial() {
                calls.add("show");
            }

            @Override
            public boolean hasIncentivizedInterstitialReady() {
                calls.add("ready");
                return true;
            }
        });
        registerModule("incentivized", wrapper);

        // keep records the callback name plus tostring of the first argument only, since tostring
        // uses just one value.
        assertEquals(true, lua("ads = require 'incentivized' heard = {}"
                + " local function keep(name) return function(...) heard[#heard + 1] = name .. ' ' .. table.concat({tostring(...)}, ' ') end end"
                + " ads.registerIncentivizedInterstitialLoadedCallback(keep('loaded'))"
                + " ads.registerIncentivizedInterstitialClosedCallback(function(done, normal) heard[#heard + 1] = 'closed ' .. tostring(done) .. ' ' .. tostring(normal) end)"
                + " ads.registerIncentivizedInterstitialInvalidatedCallback(keep('invalidated'))"
                + " ads.registerIncentivizedInterstitialAvailabilityChangedCallback(keep('available'))"
                + " ads.registerIncentivizedInterstitialClickedCallback(function() heard[#heard + 1] = 'clicked' end)"
                + " ads.cacheIncentivizedInterstitial() ads.showIncentivizedInterstitial()"
                + " return ads.hasIncentivizedInterstitialReady()"));
        assertEquals(Arrays.asList("cache", "show", "ready"), calls);

        // Expected results: notifyLoaded(true) gives "loaded true", notifyClosed(true) gives
        // "closed true true", notifyFailed arrives at the closed callback as "closed false false",
        // and notifyInvalidated passes true.
        wrapper.notifyLoaded(true);
        wrapper.notifyClosed(true);
        wrapper.notifyFailed();
        wrapper.notifyInvalidated();
        wrapper.notifyAvailabilityChanged(false);
        // notifyClicked writes impressionClicked to the activity's private preferences at once,
        // before any idle().
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("impressionClicked", false));
        wrapper.notifyClicked();
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("impressionClicked", false));
        idle();
        assertEquals("loaded true,closed true true,closed false false,invalidated true,available false,clicked",
                lua("return table.concat(heard, ',')"));
    }
}
