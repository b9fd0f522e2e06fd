package com.swrve.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Swrve SDK. The host creates the instance at start; identify answers onSuccess;
 * events, user updates and purchases are logged under "SwrveSDK"; the resource manager reads the
 * file that the swrve.resources system property names.
 */
public class SwrveSDK {
    private static SwrveSDK instance;

    public static synchronized SwrveSDK createInstance(Application application, int appId, String apiKey) {
        instance = new SwrveSDK();
        return instance;
    }

    public static synchronized SwrveSDK getInstance() {
        return instance;
    }

    private static void log(String message) {
        if (getInstance() == null) {
            throw new IllegalStateException("Please call SwrveSDK.createInstance first");
        }
        Log.i("SwrveSDK", message);
    }

    public static void identify(String userId, SwrveIdentityResponse response) {
        log("identify " + userId);
        response.onSuccess("OK", userId);
    }

    public static void event(String name, Map<String, String> payload) {
        log("event " + name + " " + payload);
    }

    public static void userUpdate(Map<String, String> attributes) {
        log("userUpdate " + attributes);
    }

    public static void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards) {
        log(String.format("iap %d %s %s %s %s", quantity, productId, productPrice, currency, rewards));
    }

    public static void currencyGiven(String givenCurrency, double givenAmount) {
        log("currencyGiven " + givenCurrency + " " + givenAmount);
    }

    public static void purchase(String item, String currency, int cost, int quantity) {
        log(String.format("purchase %s %s %d %d", item, currency, cost, quantity));
    }

    /**
     * Null while there is no instance.
     */
    public static SwrveResourceManager getResourceManager() {
        return getInstance() != null ? new SwrveResourceManager(System.getProperty("swrve.resources")) : null;
    }
}
