/*
 * Stand-in for the Play Store's in-app billing service on the device. It answers unpaid: billing v3
 * is supported, nothing is owned, and sku details come only for products that a test adds. A buy
 * intent opens the store's purchase screen; its answer (a cancel, unless a test gives a purchase)
 * comes back to the activity through onActivityResult.
 */
package device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStore extends IInAppBillingService.Stub {
  public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
  /** Owned purchases are handed out this many a page, joined by continuation tokens. */
  public static final int PAGE = 2;

  /** Sku details JSON by product id, as a test adds products. */
  public final Map<String, String> products = new LinkedHashMap<>();
  /** Owned, unconsumed purchases: { product id, purchase data, signature }. */
  public final List<String[]> owned = new ArrayList<>();
  /** The product id lists of each getSkuDetails call, in order. */
  public final List<List<String>> skuQueries = new ArrayList<>();

  private final Context m_context;

  public PlayStore(Context context) {
    m_context = context;
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
    skuQueries.add(ids);
    ArrayList<String> details = new ArrayList<>();
    for (String id : ids)
      if (products.containsKey(id))
        details.add(products.get(id));
    Bundle reply = new Bundle();
    reply.putInt("RESPONSE_CODE", 0);
    reply.putStringArrayList("DETAILS_LIST", details);
    return reply;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
        .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    Bundle reply = new Bundle();
    reply.putInt("RESPONSE_CODE", products.containsKey(sku) ? 0 : 4);
    reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    return reply;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
    ArrayList<String> ids = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
    for (int i = from; i < Math.min(from + PAGE, owned.size()); i++) {
      ids.add(owned.get(i)[0]);
      data.add(owned.get(i)[1]);
      signatures.add(owned.get(i)[2]);
    }
    Bundle reply = new Bundle();
    reply.putInt("RESPONSE_CODE", 0);
    reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
    reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    if (from + PAGE < owned.size())
      reply.putString("INAPP_CONTINUATION_TOKEN", Integer.toString(from + PAGE));
    return reply;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    for (String[] purchase : owned)
      if (purchase[1].contains(purchaseToken)) {
        // A purchase is consumed when its data merely contains the token; the Play Store consumes
        // only the purchase whose token equals it.
        owned.remove(purchase);
        return 0;
      }
    return 8;
  }
}
