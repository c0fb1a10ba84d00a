/*
 * Exercises Billing against the PlayStore test service that Launcher installs: binding and the
 * purchases-updated receiver, the buy flow and the checks on its result, reading owned purchases,
 * batched product queries, and the response-code helpers. Engine replies are read from the last
 * entry of the engine log, and store state from Launcher.store. Billing keeps its service and
 * product map in statics, so reset() clears both before every test.
 */
package com.evvofen.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvofen.Started;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import device.Launcher;
import device.PlayStore;

public class BillingTest extends Started {
  static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
  /**
   * This purchase passes the data checks: product a, the app's own package and payload a. Tests
   * build failing variants by editing one field.
   */
  static final String P = "{\"orderId\":\"1\",\"packageName\":\"com.evvofen.wtconflicts\",\"productId\":\"a\","
      + "\"developerPayload\":\"a\",\"purchaseToken\":\"t\"}";

  @Before
  public void reset() {
    ReflectionHelpers.setStaticField(Billing.class, "m_service", null);
    ReflectionHelpers.setStaticField(Billing.class, "m_skuMap", new HashMap<>());
  }

  /**
   * With 990000 micros, BillingSkuDetails gives a plain price of 0.99: 990000 at scale 6 is
   * 0.990000, with trailing zeros stripped. The price field keeps the localized text.
   */
  static String product(String price) {
    return "{\"productId\":\"a\",\"type\":\"inapp\",\"price\":\"" + price
        + "\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
  }

  static int receivers() {
    return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(UPDATED)).size();
  }

  static long logged(String prefix) {
    return ShadowLog.getLogsForTag("dagor.google.billing").stream().filter(l -> l.msg.startsWith(prefix)).count();
  }

  @Test
  public void billingBindsAndItsReceiverFollowsResumeAndPause() throws Exception {
    start(true);
    idle();
    // Pausing must unregister the receiver and resuming must register it again, so one broadcast
    // is handled exactly once.
    assertEquals(1, Billing.isEnabled());
    assertEquals(1, receivers());
    controller.pause();
    assertEquals(0, receivers());
    controller.resume();
    assertEquals(1, receivers());
    app.sendBroadcast(new Intent(UPDATED));
    idle();
    assertEquals(1, logged("Checking queued purchases"));
  }

  @Test
  public void withoutTheBillingServiceBuyingIsNotSupported() throws Exception {
    newProcess();
    Launcher.setUpDevice(false);
    controller = Launcher.launch(true);
    idle();
    // Without the store service, billing is disabled, no receiver is registered, and a purchase
    // attempt reports error 2 at once.
    assertEquals(0, Billing.isEnabled());
    assertEquals(0, receivers());
    Billing.buyItem("a");
    assertEquals("Billing.onPurchaseError(2)", engine().get(engine().size() - 1));
  }

  /**
   * Feeds a result for request code 1005, the code buyItem's store screen uses, and returns the
   * engine's reply.
   */
  String answer(int result, Intent data) {
    shadowOf(app).callOnActivityResult(1005, result, data);
    return engine().get(engine().size() - 1);
  }

  static Intent bought(String data, String signature) {
    return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
        .putExtra("INAPP_DATA_SIGNATURE", signature);
  }

  @Test
  public void buyItemStartsTheStoreScreenWhoseAnswerReachesTheEngine() throws Exception {
    start(true);
    idle();
    Launcher.store.products.put("a", product("$0.99"));
    Billing.buyItem("a");
    assertEquals(1005, shadowOf(app).getLastIntentSenderRequest().requestCode);
    assertEquals("Billing.onPurchaseError(1)", answer(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)));
  }

  @Test
  public void purchaseAnswersAreCheckedInOrder() throws Exception {
    start(true);
    idle();
    // An id unknown to the store is refused with 20.
    Billing.buyItem("unknown");
    assertEquals("Billing.onPurchaseError(20)", engine().get(engine().size() - 1));
    Launcher.store.owned.add(new String[] {"a", P, "AAAA"});
    String e20 = "Billing.onPurchaseError(20)", e23 = "Billing.onPurchaseError(23)", e22 = "Billing.onPurchaseError(22)";
    // The checks run in order. A nonzero response code or missing data gives 20. Purchase JSON
    // that lacks the product id, or has another package or payload, gives 23. Only then is the
    // signature checked, giving 22.
    assertEquals(e20, answer(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)));
    assertEquals(e20, answer(Activity.RESULT_OK, null));
    assertEquals(e23, answer(Activity.RESULT_OK, bought(P.replace("\"productId\":\"a\",", ""), "AAAA")));
    assertEquals(e23, answer(Activity.RESULT_OK, bought(P.replace("com.evvofen.wtconflicts", "x"), "AAAA")));
    assertEquals(e23, answer(Activity.RESULT_OK, bought(P.replace("\"developerPayload\":\"a\"", "\"developerPayload\":\"b\""), "AAAA")));
    assertEquals(e22, answer(Activity.RESULT_OK, bought(P, "AAA")));
    assertEquals(e22, answer(Activity.RESULT_OK, bought(P, "AAAA")));
    // Both bad signatures give 22, but only one verification failure is logged, and the owned
    // purchase is never consumed.
    assertEquals(1, logged("Purchase signature verification FAILED"));
    assertEquals(1, Launcher.store.owned.size());
  }

  @Test
  public void queuedPurchasesAreReadPageByPage() throws Exception {
    start(true);
    idle();
    for (String id : new String[] {"a", "b", "c"})
      Launcher.store.owned.add(new String[] {id, P.replace("\"a\"", "\"" + id + "\""), "AAAA"});
    // Each of the three owned purchases is checked and fails verification, so all of them stay
    // owned.
    Billing.checkPurchases();
    assertEquals(3, logged("Checking purchase id"));
    assertEquals(3, logged("Purchase signature verification FAILED"));
    assertEquals(3, Launcher.store.owned.size());
  }

  @Test
  public void productsAreQueriedInBatchesOf19() throws Exception {
    start(true);
    idle();
    Launcher.store.products.put("a", product("$0.99"));
    StringBuilder ids = new StringBuilder("a");
    // Ids a;i1;...;i44 make 45 products, split into batches of 19, 19 and 7.
    for (int i = 1; i < 45; i++)
      ids.append(";i").append(i);
    Billing.queryProductsInfo(ids.toString());
    List<Integer> sizes = new ArrayList<>();
    Launcher.store.skuQueries.forEach(q -> sizes.add(q.size()));
    assertEquals(Arrays.asList(19, 19, 7), sizes);
    assertEquals("$0.99", Billing.getProductPriceFull("a"));
    // Only a has details, so an id the store didn't return yields an empty string.
    assertEquals("", Billing.getProductPriceFull("i1"));
  }

  @Test
  public void firstDetailsAreKeptAndAReplyWithoutDetailsEndsTheQuery() throws Exception {
    start(true);
    idle();
    Launcher.store.products.put("a", product("$0.99"));
    Billing.queryProductsInfo("a");
    Launcher.store.products.put("a", product("$1.99"));
    Billing.queryProductsInfo("a");
    // The second query's $1.99 does not replace details already cached.
    assertEquals("$0.99", Billing.getProductPriceFull("a"));
    PlayStore store = new PlayStore(app) {
      @Override
      public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
        Bundle reply = super.getSkuDetails(v, p, t, skus);
        reply.remove("DETAILS_LIST");
        return reply;
      }
    };
    ReflectionHelpers.setStaticField(Billing.class, "m_service", store);
    // Twenty ids would need two batches, but a reply without DETAILS_LIST ends the query after the
    // first.
    Billing.queryProductsInfo("b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u");
    assertEquals(1, store.skuQueries.size());
  }

  @Test
  public void responseCodesAndTheirDescriptions() {
    // Only Integer and Long values are read. Null and other types count as 0, and so does a
    // missing bundle key.
    assertEquals(0, Billing.getResponseCode(null));
    assertEquals(4, Billing.getResponseCode(4));
    assertEquals(5, Billing.getResponseCode(5L));
    assertEquals(0, Billing.getResponseCode("5"));
    Bundle b = new Bundle();
    assertEquals(0, Billing.getResponseCodeFromBundle(b));
    b.putLong("RESPONSE_CODE", 7L);
    assertEquals(7, Billing.getResponseCodeFromBundle(b));
    b.putString("RESPONSE_CODE", "7");
    assertEquals(0, Billing.getResponseCodeFromBundle(b));
    assertEquals("1:User Canceled", Billing.getResponseDesc(1));
    assertEquals("9:Unknown", Billing.getResponseDesc(9));
    assertEquals("-5:Unknown", Billing.getResponseDesc(-5));
    // Unlisted codes such as 9 and -5 read Unknown, while -1000 comes back as 0:OK.
    assertEquals("0:OK", Billing.getResponseDesc(-1000));
    assertEquals("-1003:Purchase signature verification failed", Billing.getResponseDesc(-1003));
    assertEquals("-1009:Unknown IAB Helper Error", Billing.getResponseDesc(-1009));
  }
}
