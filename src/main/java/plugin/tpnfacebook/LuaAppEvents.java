/*
 * Lua-callable methods over a Facebook AppEventsLogger created from the constructor's context:
 * logging plain, valued and purchase events, fetching a deferred app link, and exposing two name
 * tables. initAppEvents fills the tables, which map short Lua-side names to Facebook event and
 * parameter names. The getters push these same map objects, so they are empty until initAppEvents
 * has run. Each method returns the number of values it pushed for Lua.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;

public class LuaAppEvents {
  private final AppEventsLogger logger;

  private Map<String, String> preDefinedEvents = new HashMap<String, String>();
  private Map<String, String> eventParameters = new HashMap<String, String>();

  public LuaAppEvents(Context context) {
    logger = AppEventsLogger.newLogger(context);
  }

  /**
   * Uri getters may return null, which HashMap stores as a value. The port is added only when set,
   * because getPort returns -1 when the URI has none.
   */
  private Map<String, Object> uriToMap(Uri uri) {
    HashMap<String, Object> map = new HashMap<String, Object>();

    map.put("scheme", uri.getScheme()); //string
    map.put("host", uri.getHost()); //string
    map.put("path", uri.getPath()); //string
    map.put("query", uri.getQuery()); //string
    map.put("fragment", uri.getFragment()); //string
    map.put("original", uri.toString());

    int port = uri.getPort();

    if (port != -1)
      map.put("port", port);

    return map;
  }

  public int fetchDeferredAppLink(LuaState L) {
    // Extra arguments are discarded so that index 1 is the only argument, and checkType raises a
    // Lua error if it is not a function.
    L.setTop(1);
    L.checkType(1, LuaType.FUNCTION);

    final LuaCallback callback = LuaCallback.fromLua(L, 1);

    // The fetch completes asynchronously and this method returns 0 at once. The callback later
    // receives either the target URI as a map or no arguments when there is no deferred link.
    AppLinkData.fetchDeferredAppLinkData(
      TPNEnvironment.getActivity().getApplicationContext(),  //Application Context
      new AppLinkData.CompletionHandler() {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
          // Process app link data
          if (appLinkData != null) {
            callback.invokeWith(uriToMap(appLinkData.getTargetUri()));
          } else {
            callback.invokeWith();
          }
        }
      });

    return 0;
  }

  public int getEventParameters(LuaState L) {
    L.pushJavaObject(eventParameters);
    return 1;
  }

  public int getPreDefinedEvents(LuaState L) {
    L.pushJavaObject(preDefinedEvents);
    return 1;
  }

  public int initAppEvents(LuaState L) {
    // put replaces existing keys, so calling initAppEvents again leaves both maps with the same
    // contents.
    eventParameters.put("contentData", "fb_content");
    eventParameters.put("contentType", "fb_content_type");
    eventParameters.put("contentId", "fb_content_id");
    eventParameters.put("currency", "fb_currency");
    eventParameters.put("numItems", "fb_num_items");
    eventParameters.put("paymentInfoAvailable", "fb_payment_info_available");
    eventParameters.put("success", "fb_success");
    eventParameters.put("registrationMethod", "fb_registration_method");
    eventParameters.put("level", "fb_level");
    eventParameters.put("maxRatingValue", "fb_max_rating_value");
    eventParameters.put("searchString", "fb_search_string");
    eventParameters.put("description", "fb_description");

    preDefinedEvents.put("viewedContent", "fb_mobile_content_view");
    preDefinedEvents.put("unlockedAchievement", "fb_mobile_achievement_unlocked");
    preDefinedEvents.put("spentCredits", "fb_mobile_spent_credits");
    preDefinedEvents.put("searchedContent", "fb_mobile_search");
    preDefinedEvents.put("rated", "fb_mobile_rate");
    preDefinedEvents.put("initCheckoutEvent", "fb_mobile_initiated_checkout");
    preDefinedEvents.put("completedTutorial", "fb_mobile_tutorial_completion");
    preDefinedEvents.put("completedRegistration", "fb_mobile_complete_registration");
    preDefinedEvents.put("addToWishlist", "fb_mobile_add_to_wishlist");
    preDefinedEvents.put("addToCart", "fb_mobile_add_to_cart");
    preDefinedEvents.put("addPaymentInfo", "fb_mobile_add_payment_info");
    preDefinedEvents.put("achievedLevel", "fb_mobile_level_achieved");

    return 0;
  }

  public int logPurchase(LuaState L) {
    // Argument 1 is not read: the amount is argument 2 and the currency code is argument 3.
    // Currency.getInstance throws for a code that is not ISO 4217.
    double valueToSum = L.checkNumber(2);
    String currency = L.checkString(3);

    // BigDecimal.valueOf works from the double's shortest decimal string, so 1.99 is logged as
    // exactly 1.99 rather than its binary expansion.
    logger.logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance(currency));

    return 0;
  }

  public int track(LuaState L) {
    String eventName = L.checkString(1);
    // Argument 2 must be convertible to a Bundle, which becomes the event's parameter set, keyed
    // by names such as those in eventParameters.
    Bundle parameters = L.checkBundle(2);

    logger.logEvent(eventName, parameters);

    return 0;
  }

  public int trackWithValue(LuaState L) {
    String eventName = L.checkString(1);
    // The number is boxed to a Double to match the logEvent overload that takes a value to sum.
    Double valueToSum = L.checkNumber(2);
    Bundle parameters = L.checkBundle(3);

    logger.logEvent(eventName, valueToSum, parameters);

    return 0;
  }
}
