/*
 * Tests the plugin.tpnfacebook Lua module: its predefined event and parameter names, app events
 * and purchases read back from the AppEventsLogger log tag, and deferred app links supplied
 * through the facebook.deferredapplink system property. It also checks that plugin.tpninstantapp's
 * install prompt starts a view intent carrying the referrer and this package's id.
 */
package plugin.tpnfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.love2d.android.GameTest;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class FacebookTest extends GameTest {

    @Test
    public void appEventsAreMappedAndLogged() {
        lua("fb = require 'plugin.tpnfacebook' fb.initAppEvents()");
        Map<?, ?> events = (Map<?, ?>) lua("return fb.getPreDefinedEvents()");
        // Twelve predefined events are exposed, for example achievedLevel mapped to
        // fb_mobile_level_achieved.
        assertEquals(12, events.size());
        assertEquals("fb_mobile_level_achieved", events.get("achievedLevel"));
        assertEquals("fb_level", ((Map<?, ?>) lua("return fb.getEventParameters()")).get("level"));

        // Each logged event holds its name and a Bundle of parameters, the valued event also
        // carries 2.5, and the purchase logs its amount and currency.
        lua("fb.track('fb_mobile_level_achieved', {fb_level = '3'})"
                + " fb.trackWithValue('fb_mobile_spent_credits', 2.5, {fb_content_type = 'coins'})"
                + " fb.logPurchase(nil, 4.99, 'USD')");
        String log = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        assertTrue(log, log.contains("event fb_mobile_level_achieved Bundle[{fb_level=3}]"));
        assertTrue(log, log.contains("event fb_mobile_spent_credits 2.5 Bundle[{fb_content_type=coins}]"));
        assertTrue(log, log.contains("purchase 4.99 USD"));
        // An unrecognised currency code raises a Lua error naming IllegalArgumentException.
        assertTrue(luaError("fb.logPurchase(nil, 1, 'QQQ')").contains("IllegalArgumentException"));
    }

    @Test
    public void deferredAppLinkReachesTheCallback() {
        // The link is split into fields; the port comes back as a Lua number, so Java reads it as
        // 8080.0.
        System.setProperty("facebook.deferredapplink", "game://open.example:8080/level?id=3");
        try {
            lua("fb = require 'plugin.tpnfacebook' fb.fetchDeferredAppLink(function(link) appLink = link end)");
        } finally {
            System.clearProperty("facebook.deferredapplink");
        }
        Map<?, ?> link = (Map<?, ?>) lua("return appLink");
        assertEquals("game", link.get("scheme"));
        assertEquals("open.example", link.get("host"));
        assertEquals("/level", link.get("path"));
        assertEquals("id=3", link.get("query"));
        assertEquals(8080.0, link.get("port"));

        // With the property cleared there is no link, so the callback is called with no arguments
        // and count is 0.
        lua("fb.fetchDeferredAppLink(function(...) count = select('#', ...) end)");
        assertEquals(0.0, lua("return count"));
    }

    @Test
    public void instantAppInstallPromptOpensTheStore() {
        assertEquals(true, lua("return require('plugin.tpninstantapp').showInstallPrompt('campaign')"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        Uri page = store.getData();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("campaign", page.getQueryParameter("referrer"));
        assertEquals(activity.getPackageName(), page.getQueryParameter("id"));
    }
}
