/*
 * Drives the plugin.swrve Lua module and reads what reached the SDK from the log entries tagged
 * SwrveSDK. The first test shows that calls made before SwrveSDK.createInstance log nothing and
 * that fetch then reports false. Once an instance exists, each call logs one line. A JSON file
 * named by the swrve.resources system property then supplies the resources and A/B tests that
 * fetch and the getters read. The second test checks that purchase and event tables missing
 * required fields raise Lua errors with fixed messages.
 */
package plugin.swrve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.swrve.sdk.SwrveSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.love2d.android.GameTest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwrveTest extends GameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects only the message text of entries tagged SwrveSDK, in logged order; an empty list
     * means no SDK call was logged.
     */
    private static List<String> sdkLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SwrveSDK")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void callsDoNothingWithoutAnInstanceThenReachTheSdk() throws Exception {
        // No SDK instance exists yet, so every call is skipped and fetch answers its first
        // function with false.
        lua("swrve = require 'plugin.swrve' swrve.init()"
                + " swrve.setUserId('u1') swrve.track('opened', {}) swrve.setUserProperty('sign', 'leo')"
                + " swrve.fetch(function(ok) available = ok end, function(test) abTest = test end)");
        assertEquals(false, lua("return available"));
        assertTrue(sdkLog().isEmpty());

        // From here on the same Lua calls reach the SDK and each one logs a line.
        SwrveSDK.createInstance(activity.getApplication(), 1, "api-key");
        // Worked conversions in the expected log: a nil property value becomes null, the currency
        // amount 5 becomes 5.0, quantityCharged 3.7 is logged as 3 with its fraction dropped, and
        // the item count 2.9 is logged as 2.
        lua("swrve.setUserId('u1') swrve.track('level_up', {score = 10}) swrve.setUserProperty('sign', nil)"
                + " swrve.logCurrency('gold', 5)"
                + " swrve.logProductPurchase({productName = 'sword', chargedCurrency = 'gold', quantityCharged = 3.7, quantityBought = 2})"
                + " swrve.logIAP({productIdentifier = 'pack', currencyCode = 'USD', priceValue = '4.99',"
                + " currencies = {gold = 100}, items = {shield = 2.9}})");
        assertEquals(Arrays.asList("identify u1", "event level_up {score=10}", "userUpdate {sign=null}",
                "currencyGiven gold 5.0", "purchase sword gold 3 2",
                "iap 1 pack 4.99 USD currencies {gold=100} items {shield=2}"), sdkLog());

        File resources = folder.newFile();
        // All values are JSON strings; the getters convert them, so "1.5" comes back as the number
        // 1.5 and "true" as a boolean, while the A/B test is reported as name and caseIndex joined
        // by a dash, "hero-2".
        Files.write(resources.toPath(), ("{\"resources\": {\"config\": {\"speed\": \"1.5\", \"hard\": \"true\", \"title\": \"Hero\"}},"
                + " \"abTests\": [{\"name\": \"hero\", \"caseIndex\": 2}]}").getBytes("UTF-8"));
        // The property is read during fetch and cleared in finally, so no later test sees this
        // file.
        System.setProperty("swrve.resources", resources.getPath());
        try {
            lua("swrve.fetch(function(ok) available = ok end, function(test) abTest = test end)");
        } finally {
            System.clearProperty("swrve.resources");
        }
        assertEquals(true, lua("return available"));
        assertEquals("hero-2", lua("return abTest"));
        assertEquals(true, lua("return swrve.activateFetched()"));
        assertEquals(true, lua("return swrve.getBoolean('hard')"));
        assertEquals(1.5, lua("return swrve.getNumber('speed')"));
        assertEquals("Hero", lua("return swrve.getString('title')"));
        // A key absent from the fetched resources returns nil.
        assertNull(lua("return swrve.getString('unknown')"));
    }

    @Test
    public void purchaseTablesWithoutTheirFieldsRaiseErrors() {
        lua("swrve = require 'plugin.swrve'");
        // A missing productIdentifier fails, and priceValue must parse as a number even when given
        // as a string.
        assertTrue(luaError("swrve.logIAP({currencyCode = 'USD', priceValue = 1})").endsWith("Cannot log IAP with no product id!"));
        assertTrue(luaError("swrve.logIAP({productIdentifier = 'p', currencyCode = 'USD', priceValue = 'abc'})")
                .endsWith("priceValue = abc is not a valid number value!"));
        assertTrue(luaError("swrve.logProductPurchase({productName = 'sword'})").endsWith("Cannot log purchase without currency!"));
        // An array-style table is rejected because event payloads need string keys.
        assertTrue(luaError("swrve.track('level_up', {1, 2})").contains("string keys expected"));
    }
}
