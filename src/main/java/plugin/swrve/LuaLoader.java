package plugin.swrve;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.swrve.sdk.SwrveABTestDetails;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveIdentityResponse;
import com.swrve.sdk.SwrveResourceManager;
import com.swrve.sdk.SwrveSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Handles all the lua interfacing for swrve
 *
 * Note, we are making 2 assumptions here:
 *  1. Host app is correctly initializing SwrveSDK with context during start up
 *  2. Host app has correctly set the userID either during init or right after
 *
 */
@SuppressWarnings("WeakerAccess") // Needs to be public so coronaSDK can access
public class LuaLoader implements JavaFunction {
    /**
     * Log tag for the identify success and error messages.
     */
    private static final String TAG = "SWRVE";
    /**
     * Set by fetch. Until fetch has run it is null, and the getters then push nil.
     */
    SwrveResourceManager resourceManager;
    /**
     * Starts false and becomes true in activateFetched. Nothing in this class reads it back.
     */
    boolean lockResources;

    /**
     * Constructor for LuaLoader
     */
    public LuaLoader() {
        lockResources = false;
    }

    /**
     * Called when this class is being loaded via require()
     * Receives & registers all functions.
     * @param L Lua state.
     * @return The result of pushing the module table onto the Lua stack.
     */
    @Override
    public int invoke(LuaState L) {
        // Each entry binds a Lua-visible name to a private method of this instance, so every call
        // shares the same resourceManager and lockResources.
        final ModuleFunction f[] = new ModuleFunction[]{
                new ModuleFunction("init", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return init(luaState);
                    }
                }),
                new ModuleFunction("setUserId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return setUserId(luaState);
                    }
                }),
                new ModuleFunction("track", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return track(luaState);
                    }
                }),
                new ModuleFunction("setUserProperty", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return setUserProperty(luaState);
                    }
                }),
                new ModuleFunction("setInAppMessageCallback", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return setInAppMessageCallback(luaState);
                    }
                }),
                new ModuleFunction("fetch", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return fetch(luaState);
                    }
                }),
                new ModuleFunction("activateFetched", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return activateFetched(luaState);
                    }
                }),
                new ModuleFunction("getBoolean", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return getBoolean(luaState);
                    }
                }),
                new ModuleFunction("getNumber", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return getNumber(luaState);
                    }
                }),
                new ModuleFunction("getString", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return getString(luaState);
                    }
                }),
                new ModuleFunction("logIAP", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return logIAP(luaState);
                    }
                }),
                new ModuleFunction("logCurrency", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return logCurrency(luaState);
                    }
                }),
                new ModuleFunction("logProductPurchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return logProductPurchase(luaState);
                    }
                }),

        };
        // Pushes the table of these functions as the module value. The count returned is what
        // require() receives.
        return L.pushModuleTable(f);
    }

    /**
     * Just returns because we're expecting to be set up at Application startup
     */
    private int init(LuaState L) {
        // Ignores its arguments and returns no values to Lua. The host app is expected to have set
        // up the SDK already.
        return 0;
    }

    /**
     * Sets the unique user id
     * Takes one argument, the id, which is a string.
     */
    private int setUserId(LuaState L) {
        // checkString raises a Lua error when argument 1 is not a string. This happens before the
        // instance check, so a bad call fails even without an SDK.
        String swrveUserID = L.checkString(1);

        // We should've already initialised Swrve via the Application class in the host app
        // otherwise we can't do anything.
        if (SwrveSDK.getInstance() == null)
            return 0;

        // The identify result arrives later and is only logged. Lua gets no result from this call.
        SwrveSDK.identify(swrveUserID, new SwrveIdentityResponse() {
            @Override
            public void onSuccess(String status, String swrveId) {
                Log.d(TAG, String.format("Successfull setUserID - Status: %s. SwrveID: %s", status, swrveId));
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                Log.d(TAG, String.format("Error setUserID - ResponseCode: %d, ErrorMessage: %s", responseCode, errorMessage));
            }
        });

        return 0;
    }

    /**
     * Tracks a user event in the Swrve SDK.
     * @param L the state of the lua vm.
     */
    private int track(LuaState L) {
        // The payload below is read from index -1, the top of the stack, so it is always the last
        // argument passed.
        String eventName = L.checkString(1);

        // this is specifically made for event tables, if anything else is passed it'll error
        HashMap<String, String> eventPayload = L.checkStringKeysMap(-1, String.class);

        // if for some reason we've haven't init'd swrve ever then tracking an event would
        // just throw an exception anyway, so in that case this does nothing.
        if (SwrveSDK.getInstance() == null)
            return 0;

        // Send to swrves api
        SwrveSDK.event(eventName, eventPayload);
        // Returns no values to Lua whether or not the event was sent.
        return 0;
    }

    /**
     * Sets a single user property. This can be used to create a dimension of your user base
     * for easier segmenting of users. For example, you can set the zodiac a user's star sign -
     * could be leo, virgo etc.
     * 
     * Properties set with this method stay with the user - so if they reopen the app on another
     * device they will still have this property set. Be sure to only use this for properties
     * that can persist for the lifetime of the player - such as their star sign, language settings etc.
     * 
     * Takes the name of the property as a string and its value as a string (or nil).
     */
    private int setUserProperty(LuaState L) {
        String propName = L.checkString(1);

        // A nil argument 2 becomes a null value in the map passed to userUpdate. Any other value
        // must pass checkString.
        String value = L.isNil(2) ? null : L.checkString(2);

        // if the sdk isn't initialized that's fine we just don't do anything.
        if (SwrveSDK.getInstance() == null)
            return 0;

        // A fresh single-entry map per call, so each call updates exactly one property.
        HashMap<String, String> prop = new HashMap<>();
        prop.put(propName, value);
        SwrveSDK.userUpdate(prop);

        return 0;
    } 

    /**
     * Registered under this name but ignores its arguments and returns nothing.
     */
    private int setInAppMessageCallback(LuaState L) {
        return 0;
    };

    /**
     * Fetch the treatment assigned for this user for the campaign setup in the Swrve dashboard
     * Takes two callbacks. The first is invoked with whether the resource manager is available,
     * the second, if it is, with the name and case index of the first A/B test (or an empty
     * string if there is none). Use getBoolean, getNumber etc to retrieve the values from the
     * setup resource
     */
    private int fetch(LuaState L) {
        // Forces the stack to exactly two slots, so a missing second callback reads as nil at
        // index 2.
        L.setTop(2);
        LuaCallback successCallback = LuaCallback.fromLua(L, 1);
        LuaCallback failureCallback = LuaCallback.fromLua(L, 2);

        resourceManager = SwrveSDK.getResourceManager();

        if (resourceManager != null) {
            // The first callback always receives a boolean: true here, false in the else branch.
            successCallback.invokeWith(true);
            List<SwrveABTestDetails> abTestDetails = resourceManager.getABTestDetails();
            // Only the first A/B test is reported, as "name-caseIndex". For example, a test "hero"
            // with case index 2 gives "hero-2"; no tests gives "".
            failureCallback.invokeWith(abTestDetails.size() > 0 ? String.format("%s-%s", abTestDetails.get(0).getName(), abTestDetails.get(0).getCaseIndex()) : "");
        }
        else{
            successCallback.invokeWith(false);
        }
        return 0;
    }

    /**
     * Sets lockResources and returns true. Takes no arguments.
     */
    private int activateFetched(LuaState L) {
        // Always returns true to Lua. The getters in this class do not consult the flag.
        lockResources = true;
        L.pushBoolean(true);
        return 1;
    }

    /**
     * Returns a boolean value associated with the key string that gets passed.
     * Takes a string and returns a boolean
     */
    private int getBoolean(LuaState L) {
        String key = L.checkString(1);

        // When resourceManager is null or no resource has the key, Lua gets nil rather than a
        // default.
        String resource = getResourceContainingKey(key);

        if (resource != null) {
            boolean value = resourceManager.getAttributeAsBoolean(resource, key, false);
            L.pushBoolean(value);
        } else {
            L.pushNil();
        }

        // Always exactly one value: a boolean or nil.
        return 1;
    }

    /**
     * Returns the float number value associated with the key string that gets passed.
     * Takes a string and returns a float
     */
    private int getNumber(LuaState L) {
        String key = L.checkString(1);
        float value;

        String resource = getResourceContainingKey(key);

        if (resource != null) {
            // The float is widened to a double for Lua, so 0.1 arrives as about 0.10000000149.
            value = resourceManager.getAttributeAsFloat(resource, key, 0.0F);
            L.pushNumber(value);
        } else {
            L.pushNil();
        }

        return 1;
    }

    /**
     * Returns the string value associated with the key string that gets passed.
     * Takes a string and returns a string
     */
    private int getString(LuaState L) {
        String key = L.checkString(1);

        String value;
        String resource = getResourceContainingKey(key);

        if (resource != null) {
            value = resourceManager.getAttributeAsString(resource, key, "");
            L.pushString(value);
        } else {
            L.pushNil();
        }

        return 1;
    }

    // HELPER FUNCTIONS FOR SWRVE RELATED STUFF

    /**
     * Returns the name of the resource that contains the key. Use this to first find out
     * which resource contains a particular key then use getAttribute<datatype> to get the actual
     * value out of the resource
     *
     * @param key the key you're looking for
     * @return the resource name if found, otherwise null
     */
    private String getResourceContainingKey(String key) {
        if (resourceManager != null) {
            // Resources are scanned in keySet order and the first one containing the key wins. If
            // two resources share a key, the result depends on that order.
            Set<String> resourceKeys = resourceManager.getResources().keySet();

            for (String resourceName : resourceKeys) {
                if (resourceManager.getResource(resourceName).getAttributeKeys().contains(key)) {
                    return resourceName;
                }
            }
        }
        return null;
    }

    // HELPER FUNCTIONS FOR PURCHASE METHODS

    /**
     * Returns a boolean from the HashMap of values passed in from the lua table.
     * Throws a LuaRuntimeException with errorDesc if the property is missing.
     */
    private boolean getBooleanFromTable(HashMap<String, Object> table, String propertyName, String errorDesc) {
        boolean resultValue;

        try {
            // parseBoolean gives true only for the text "true", ignoring case. Any other present
            // value, including a number, becomes false rather than an error.
            resultValue = Boolean.parseBoolean(table.get(propertyName).toString());
        } catch (NullPointerException e) {
            // A missing key makes get() return null and toString() throw. That is turned into a
            // Lua error carrying errorDesc.
            throw new LuaRuntimeException(errorDesc);
        }

        return resultValue;
    }

    /**
     * Returns a string from the HashMap of values passed in from the lua table.
     * Does not need to be converted to it's correct datatype ie. int, long,  etc
     * because it's in the form of a string.
     * Throws a LuaRuntimeException with errorDesc if the property is missing.
     */
    private String getStringFromTable(HashMap<String, Object> table, String propertyName, String errorDesc) {
        String resultValue;

        try {
            // Any present value is converted with toString, so a Lua number arrives in its Java
            // text form.
            resultValue = table.get(propertyName).toString();
        } catch (NullPointerException e) {
            throw new LuaRuntimeException(errorDesc);
        }

        return resultValue;
    }


    /**
     * Tries to extract a double value out of the HashMap, then it is the callers job to
     * cast the double to the appropriate data type.
     *
     * @return double value from the map
     */
    private double getNumberFromTable(HashMap<String, Object> table, String propertyName, String errorDesc) {
        double resultValue;

        try {
            // Going through text accepts both numbers and numeric strings such as "4.99".
            resultValue = Double.parseDouble(table.get(propertyName).toString());
        } catch (NullPointerException e) {
            throw new LuaRuntimeException(errorDesc);
        } catch (NumberFormatException e) {
            // Example: priceValue = "abc" raises "priceValue = abc is not a valid number value!".
            String valueAsString = table.get(propertyName).toString();
            String errorMessage = String.format("%s = %s is not a valid number value!", propertyName, valueAsString);
            throw new LuaRuntimeException(errorMessage);
        }


        return resultValue;
    }

    /**
     * When a user makes a purchase with real money
     */
    private int logIAP(LuaState L) {

        // Argument 1 must be a string-keyed table. The required fields are read in order, and the
        // first missing one raises its own error.
        HashMap<String, Object> table = L.checkStringKeysMap(1, Object.class); // get the map of values

        String productName = getStringFromTable(table, "productIdentifier", "Cannot log IAP with no product id!");
        String localisedCurrency = getStringFromTable(table, "currencyCode", "Cannot log IAP without a currency to charge!");

        // Why is everything a double. lmao
        // yeah, assert that this one is always present
        double price = getNumberFromTable(table, "priceValue", "Cannot log IAP without product price!");

        // swrve stuff
        SwrveIAPRewards items = new SwrveIAPRewards();

        // add currency and items on if they're there
        // currencies at this point is a hashmap
        if (table.get("currencies") != null) {
            // Each nested amount is truncated toward zero by longValue, so 2.9 becomes 2.
            for (Map.Entry<String, Double> entry : ((HashMap<String, Double>) table.get("currencies")).entrySet()) {
                items.addCurrency(entry.getKey(), entry.getValue().longValue());
            }
        }

        if (table.get("items") != null) {
            for (Map.Entry<String, Double> entry : ((HashMap<String, Double>) table.get("items")).entrySet()) {
                items.addItem(entry.getKey(), entry.getValue().longValue());
            }
        }

        // The quantity passed to the SDK is always 1.
        SwrveSDK.iap(1, productName, price, localisedCurrency, items);
        return 0;
    }

    /**
     * Log an amount of currency given to the user
     */
    private int logCurrency(LuaState lua) {
        String productName = lua.checkString(1);
        // Argument 2 is read through checkInteger, which raises a Lua error when it cannot be read
        // as an integer.
        int numCharged = lua.checkInteger(2);

        SwrveSDK.currencyGiven(productName, numCharged);

        return 0;
    }
    /**
     * Log the purchase of an item
     */
    private int logProductPurchase(LuaState lua) {

        HashMap<String, Object> table = lua.checkStringKeysMap(1, Object.class); // get the map of values

        String productName = getStringFromTable(table, "productName", "Cannot log purchase without a product name!");
        String currencyType = getStringFromTable(table, "chargedCurrency", "Cannot log purchase without currency!");

        // I don't want to write possible number conversion problems so im going to generalise it to any number
        int cost = (int) getNumberFromTable(table, "quantityCharged", "Cannot log purchase without a cost!");
        // The int casts on this line and the one above truncate toward zero, so 3.7 becomes 3.
        // Values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        int quantity= (int) getNumberFromTable(table, "quantityBought", "Cannot log purchase without quantity!");

        SwrveSDK.purchase(productName, currencyType, cost, quantity);
        return 0;
    }
}
