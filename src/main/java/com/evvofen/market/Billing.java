/*
 * Connects the app to the in-app billing service (API version 3) and relays purchase results to
 * native code through onPurchaseDone and onPurchaseError. The constructor must run first: it sets
 * the shared static activity and public key, binds the service and registers a receiver, and the
 * connection callback fills m_service, which every static entry point checks before use. buyItem
 * starts the purchase screen, and its result returns through onActivityResult, proceedPurchase and
 * handlePurchase, which checks and verifies the purchase, then reports and consumes it.
 * checkPurchases runs the same handlePurchase over already owned purchases. queryProductsInfo
 * caches product details in m_skuMap for price lookups and purchase notifications.
 */
package com.evvofen.market;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.Security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the static methods called from native code work against whichever
 * activity the latest constructor stored.
 */
public class Billing {
	private static final String TAG = "dagor.google.billing";

    /**
     * Null until onServiceConnected runs, and again after a disconnect or destroy; every method
     * that talks to the service checks it first.
     */
    private static IInAppBillingService m_service;
    /**
     * A non-null value means a bind was requested, and destroy uses it to decide whether to
     * unbind; it is cleared when no billing service resolves.
     */
    private static ServiceConnection m_serviceConn;
    /**
     * Overwritten by each new Billing; used for the package name, for starting the purchase screen
     * and for the receiver calls.
     */
    private static Activity m_app;
    private static BroadcastReceiver m_receiver;
    private static String m_publicKey;

    /**
     * Request code handed to startIntentSenderForResult; onActivityResult only handles results
     * carrying this code.
     */
    private static final int PURCHASE_CODE = 1005;
    /**
     * Keeps registerReceiver and unregisterReceiver from running twice in a row when resume or
     * pause repeat.
     */
    private static boolean m_receiverRegistered = false;
    
    /**
     * The four pieces are joined in order in the constructor into m_publicKey, which
     * Security.verifyPurchase checks signatures against and notifyPurchase forwards as P_KEY.
     */
    private static final String pkey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmjIVBP0wPKsxDoYRogS9v/kIRsw3aVmD5FyCTOUtVeb+3ZEOpAa3S/GY";
    private static final String pkey2 = "13d9c2WSYfgNhF3dddsHs2xkcpaSTDfnNtC7jm32AwNFtpfYmeM4yMxYgT5EWnJqzlPbgCnP3AV5/ZpyCDNC8F+Iw5aja+LcyAiu";
    private static final String pkey3 = "WDlWow4WZCC0lJXk5l+jPsKjy6Um7PXJxCJEym+1JKkSe7E69Jgri3tNRWKVOL/sUL0zcxmO+w81VFwrUqQ1vlsUqfK8uG4bLLza";
    private static final String pkey4 = "LbSlYBI6c9qeCV6yHhOFTLWhmiTwVTdOfQcfcM+CWBK5w5jOANqzoCgzWGTzYhlRusRhQQQMgUfvW51HvX7H8QIDAQAB";
    
    /**
     * Keyed by SKU; filled by queryProductsInfo, which keeps only the first details seen for a
     * SKU, and read by the price lookups and notifyPurchase.
     */
    static Map<String, BillingSkuDetails> m_skuMap = new HashMap<String, BillingSkuDetails>();

    /**
     * Response codes returned by the service; getResponseDesc indexes its first message table by
     * these values.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0; //success
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; //user pressed back or canceled a dialog
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; //in-app billing API version is not supported for the type requested
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; //requested product is not available for purchase
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; //invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6; //fatal error during the API action
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; //failure to purchase since item is already owned
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8; //failure to consume since item is not owned 
    
    
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    
    public static final String ITEM_TYPE_INAPP = "inapp";
    
    /**
     * Status codes passed to the native onPurchaseError, a separate range from the service
     * response codes.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_CANCEL = 1;
    private static final int STATUS_NOT_SUPPORTED = 2;
    private static final int STATUS_ERROR = 20;
    private static final int STATUS_ERROR_SECURITY_LIB = 21;
    private static final int STATUS_ERROR_VERIFY_LOCAL = 22;
    private static final int STATUS_ERROR_PURCHASE_DETAILS = 23;
    
    /**
     * getResponseDesc maps any code at or below IABHELPER_ERROR_BASE to its second message table.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    
    /**
     * Implemented in native code; onPurchaseDone fires only after a purchase passes every check in
     * handlePurchase, onPurchaseError gets a STATUS_* code.
     */
    public static native void onPurchaseDone(String prod_id, String p_data, String p_signature);
    public static native void onPurchaseError(int error_code);
    
    /**
     * The activity may implement this to also receive an Intent holding the purchase extras built
     * in notifyPurchase.
     */
    public interface Handler  {
        void onPurchaseDone(Intent data);
      }
	
	/**
	 * Binding is asynchronous, so m_service stays null, and isEnabled returns 0, until
	 * onServiceConnected runs.
	 */
	public Billing(Activity p_app) {
		Log.i(TAG, "starting...");
		m_app = p_app; 
		m_publicKey = pkey1 + pkey2 + pkey3 + pkey4;
		m_serviceConn = new ServiceConnection() {
		       @Override
		       public void onServiceDisconnected(ComponentName name) {
		           Log.i(TAG, "Billing service disconnected.");
		           m_service = null;
		       }
		       @Override
		       public void onServiceConnected(ComponentName name, IBinder service){
		           Log.i(TAG, "Billing service connected.");
		           m_service = IInAppBillingService.Stub.asInterface(service);
		           try {
		               Log.i(TAG, "Checking for in-app billing 3 support...");
		               // Any response other than OK, for example 3 when billing is unavailable,
		               // unbinds through destroy, so m_service returns to null and purchases are
		               // refused.
		               int response = m_service.isBillingSupported(3, m_app.getPackageName(), "inapp");
		               if (response != BILLING_RESPONSE_RESULT_OK) {
		                   Log.e(TAG, "Error checking for billing v3 support! = " + response);
	                	   destroy();
		               }
		               else {
		            	   Log.i(TAG, "In-app billing version 3 supported.");
		               }
		           }
		           catch (RemoteException e) {
		        	   Log.e(TAG, "RemoteException while setting up in-app billing! " + e.toString());
		        	   destroy();
		           }
		       }
		};
		
		// Setting the package makes the bind intent explicit, as newer Android versions require
		// for bindService, and limits it to com.android.vending.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		PackageManager pm = p_app.getPackageManager();
		// When nothing resolves, no bind happens and no receiver is created, so
		// registerBillingReceiver returns at once and destroy finds m_serviceConn null.
		List<ResolveInfo> intentServices = pm.queryIntentServices(serviceIntent, 0);
		if(intentServices != null && !intentServices.isEmpty()) {
		   m_app.bindService(serviceIntent, m_serviceConn, Context.BIND_AUTO_CREATE);
		   // On a PURCHASES_UPDATED broadcast the owned purchases are processed again, which picks
		   // up purchases completed outside the buyItem flow.
		   m_receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.i(TAG, "BroadcastReceiver onReceive");
					checkPurchases();
				}
			};
			registerBillingReceiver();
		} else {
			Log.e(TAG, "ERROR: Billing service unavailable on device!");
		    m_serviceConn = null;
		}
	}
	
	/**
	 * A second call does nothing because m_serviceConn is cleared on the first; the broadcast
	 * receiver is left to pause().
	 */
	public void destroy() {
	    if (m_serviceConn != null) {
	    	m_app.unbindService(m_serviceConn);
	    	m_serviceConn = null;
	    	m_service = null;
	    }
	}
	
	private void registerBillingReceiver() {
	    // m_receiver is null when the constructor found no billing service, so nothing is
	    // registered in that case.
	    if(m_receiverRegistered || m_receiver==null) {
	    	return;
	    }
	    Log.i(TAG, "registerBillingReceiver");
	    IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	    m_app.registerReceiver(m_receiver, promoFilter);
	    m_receiverRegistered = true;
	}
	
	private void unregisterBillingReceiver() {
	    if(!m_receiverRegistered) 
	    	return;
	    Log.i(TAG, "unregisterBillingReceiver");
	    m_app.unregisterReceiver(m_receiver);
	    m_receiverRegistered = false;
	}
	
	/**
	 * Paired with pause so the receiver only listens while the activity is in the foreground.
	 */
	public void resume() {
		registerBillingReceiver();
	}
	
	public void pause() {
		unregisterBillingReceiver();
	}
	
	/**
	 * The activity has to forward its results here; true means the result belonged to a purchase
	 * and was handled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case PURCHASE_CODE:
			proceedPurchase(resultCode, data);
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Maps the purchase screen outcome to a callback: RESULT_OK with response 0 goes on to
	 * verification, RESULT_OK with response 7 logs "7:Item Already Owned" and reports
	 * STATUS_ERROR, and RESULT_CANCELED reports STATUS_CANCEL.
	 */
	private void proceedPurchase(int resultCode, Intent data) {
		if(data == null) {
			Log.e(TAG, "Null Intent in IAB activity result!");
			onPurchaseError(STATUS_ERROR);
			return;
		}

		Bundle extras = data.getExtras();
		Object objResp = extras.get(RESPONSE_CODE);
		// getResponseCode treats a missing RESPONSE_CODE as OK, so such a result counts as success
		// when resultCode is RESULT_OK.
		int response = getResponseCode(objResp);
		if(resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String p_data = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String p_signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			Log.i(TAG, "Handling purchase from activity...");
			// On success handlePurchase has already called onPurchaseDone, so only a failing
			// status is reported from here.
			int res = handlePurchase(p_data, p_signature);
			if(res != STATUS_OK) {
				onPurchaseError(res);
				return;	
			}
		} else if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "Result code was OK but in-app billing response = " + getResponseDesc(response));
            onPurchaseError(STATUS_ERROR);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.e(TAG, "Purchase canceled!");
			onPurchaseError(STATUS_CANCEL);
		} else {
			Log.e(TAG, "Purchase failed. Result code: " + Integer.toString(resultCode) 
	                   + ", response = " + getResponseDesc(response));
	        onPurchaseError(STATUS_ERROR);
		}
	}
	
	/**
	 * Fields are never null, since the default constructor uses empty strings and the parser uses
	 * optString, so isValid and checkPayload can call isEmpty directly.
	 */
	private static class PurchaseOrder {
		public String m_orderId;
		public String m_token;
		public String m_productId;
		public String m_payload;
		public String m_packageName;
		
		public PurchaseOrder() {
			m_orderId = "";
			m_token = "";
			m_productId = "";
			m_payload = "";
			m_packageName = "";
		}
		
		public PurchaseOrder(String order_id, String token, String pid, String payload, String package_name) {
			m_orderId = order_id;
			m_token = token;
			m_productId = pid;
			m_payload = payload;
			m_packageName = package_name;
		}
		
		public boolean isValid() {
			// Both are required: the product id is what gets reported and the token is what
			// consumePurchase needs.
			return !m_productId.isEmpty() && !m_token.isEmpty();
		}
		
		/**
		 * buyItem passes the product id as developer payload, so a purchase carrying an order id
		 * must echo it back; without an order id the check passes.
		 */
		public boolean checkPayload() {
			if(m_orderId.isEmpty())
				return true;
			return m_payload.equals(m_productId);
		}
	}
	
	/**
	 * Null data or malformed JSON yields an empty order, which isValid rejects, so handlePurchase
	 * returns STATUS_ERROR_PURCHASE_DETAILS.
	 */
	private static PurchaseOrder getPurchaseOrder(String p_data) {
	    PurchaseOrder order;
	    if (p_data == null)  {
	        order = new PurchaseOrder();
	    } else {
	        try {
	            JSONObject j = new JSONObject(p_data);
	            String orderId = j.optString("orderId");
	            // Reads "token" and falls back to "purchaseToken" when that key is absent;
	            // optString gives "" if neither exists.
	            String token = j.optString("token", j.optString("purchaseToken"));
	            String pid = j.optString("productId");
	            String payload = j.optString("developerPayload");
	            String packageName = j.optString("packageName");
	            order = new PurchaseOrder(orderId, token, pid, payload, packageName);
	        } catch (JSONException e) {
	        	Log.e(TAG, "Purchase processing. Can't parse JSON. Error: " + e.toString());
	        	order = new PurchaseOrder();
	        }
	    }
	    return order;
	}

    //returns a STATUS_* code
    private static int handlePurchase(String p_data, String p_signature) {
        Log.i(TAG, "Purchase data: " + p_data);
        Log.i(TAG, "Data signature: " + p_signature);
        // Checks run cheapest first: null inputs, parsed fields, package name, payload, and only
        // then the signature, so a rejected order never reaches Security.
        if (p_data == null || p_signature == null) {
            Log.e(TAG, "Either purchase Data or Signature is null!");
            return STATUS_ERROR;
        }

        PurchaseOrder order = getPurchaseOrder(p_data);
        if(!order.isValid()) {
            return STATUS_ERROR_PURCHASE_DETAILS;
        }
        
        if (!m_app.getPackageName().equals(order.m_packageName)) {
            Log.e(TAG, "Purchase proccessing. Package NAME is invalid!");
            return STATUS_ERROR_PURCHASE_DETAILS;
        }

        if (!order.checkPayload()) {
            Log.e(TAG, "Purchase proccessing. Purchase PAYLOAD is invalid!");
            return STATUS_ERROR_PURCHASE_DETAILS;
        }

        if (!verifyLocalPurchase(p_data, p_signature)) {
            return STATUS_ERROR_VERIFY_LOCAL;
        }
        // Native code is notified before consumption, and the boolean from consumePurchase does
        // not change the returned status.
        notifyPurchase(order.m_productId, p_data, p_signature);
        consumePurchase(order.m_token);
        Log.i(TAG, "Purchase SUCCESSFULLY finished!");
        return STATUS_OK;
    }
    
    /**
     * The native callback always runs; the Intent is built only when the activity implements
     * Handler, and price and currency are added only if queryProductsInfo already cached that
     * product.
     */
    private static void notifyPurchase(String prod_id, String p_data, String p_signature) {
        onPurchaseDone(prod_id, p_data, p_signature);
        if (!Handler.class.isInstance(m_app)) {
            Log.d(TAG, "WARNING: MainApp not implements Billing.Handler interface!");
            return;
        }
        Intent info = new Intent();
        info.putExtra("P_ID", prod_id);
        info.putExtra("P_DATA", p_data);
        info.putExtra("P_SIGNATURE", p_signature);
        info.putExtra("P_KEY", m_publicKey);
        if(m_skuMap.containsKey(prod_id)) {
            BillingSkuDetails sku = m_skuMap.get(prod_id);
            info.putExtra("P_PRICE", sku.getPrice());
            info.putExtra("P_CURRENCY", sku.getCurrency());
        }
        Handler handler = (Handler)m_app;
        handler.onPurchaseDone(info);
    }
    
    private static boolean verifyLocalPurchase(String p_data, String p_signature) {
        if (p_data == null || p_signature == null) {
            Log.e(TAG, "Either purchase Data or Signature is null!");
            return false;
        }

        Log.i(TAG, "CHECK Signature...");
        // Base64 text without line breaks has a length divisible by 4, so a 345-character
        // signature (345 % 4 = 1) is rejected here while 344 goes on to Security.
        if (p_signature.length() % 4 != 0) {
            Log.e(TAG, "Signature is a wrong BASE64!");
            return false;
        }

        Log.i(TAG, "CHECK Security sign localy...");
        if (!Security.verifyPurchase(m_publicKey, p_data, p_signature)) {
            Log.e(TAG, "Purchase signature verification FAILED!");
            return false;
        }
        Log.i(TAG, "Purchase SUCCESSFULLY local verified.");
        return true;
    }
    
    /**
     * buyItem calls this before each purchase and turns a false result into
     * STATUS_ERROR_SECURITY_LIB.
     */
    private static boolean checkSecurityLib() {
        //a bogus signature must be rejected, otherwise the Security lib is not trusted
    	if (Security.verifyPurchase(m_publicKey, //p_key = public key
    								"{\"orderId\":\"6928548667242528857\",\"packageName\":\"com.evvofen.wtconflicts\",\"productId\":\"com.evvofen.wtconflicts.item1\",\"purchaseTime\":1384594337972,\"purchaseState\":0,\"developerPayload\":\"e6f7a524-f6b4-4a1c-8dc9-f999761ed3f3\",\"purchaseToken\":\"eiiyjfklztabdrpwedgbdgdl.onPxxbsCEJYfQJlwOauUKOXedlPuhk_NmizQEJaFCGrNncxV45EXW2ht411I0qx35G00bXAe7PdxAg4SjV1uDdxWFFPTC02kp-RItkCx2pdPRifoYIKZy9E\"}", //p_data
                    "dGhpcyBpcyB3cm9uZyBzaWduaXR1cmU=")) //p_signature
        {
        	Log.e(TAG, "Wrong signature was consumed as correct!");
        	return false;
        }

        return true;
    }
    
    /**
     * Consuming with API version 3 lets the item be bought again; false on a missing service, a
     * non-OK response or a RemoteException, with the reason only logged.
     */
    private static boolean consumePurchase(String purchaseToken) {
        if (m_service == null) {
            Log.e(TAG, "Purchase service is NULL!");
            return false;
        }

        try {
            int responce = m_service.consumePurchase(3, m_app.getPackageName(), purchaseToken);
            if (responce != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Error consuming purchase! Responce = " + getResponseDesc(responce));
                return false;
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "Remote exception while consuming product: " + e.toString());
            return false;
        }
        Log.i(TAG, "Purchase SUCCESSFULLY consumed.");
        return true;
    }
    
	/**
	 * Returns 1 while the service is bound and passed the version check, otherwise 0.
	 */
	public static int isEnabled() {
		return m_service != null ? 1:0;
	}
	
	/**
	 * Errors before the purchase screen opens are reported right away through onPurchaseError; the
	 * purchase result itself arrives later in onActivityResult.
	 */
	public static void buyItem(String product_id) {
		Log.i(TAG, "buy item: "+product_id);
		if (m_service == null) {
	        Log.e(TAG, "Purchase service is NULL!");
	        onPurchaseError(STATUS_NOT_SUPPORTED);
			return;
		}

        if (!checkSecurityLib()) {
            Log.e(TAG, "Security Lib was replaced!");
	        onPurchaseError(STATUS_ERROR_SECURITY_LIB);
        	return;
        }

	    try {
            // The product id is sent as both SKU and developer payload, which
            // PurchaseOrder.checkPayload later compares.
            Bundle buyIntentBundle = m_service.getBuyIntent(3, m_app.getPackageName(),
                    product_id, "inapp", product_id);
                    Object objResp = buyIntentBundle.get("RESPONSE_CODE");
                    int response = getResponseCode(objResp);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        Log.e(TAG, "Unable to buy item, wrong response code! = " + getResponseDesc(response));
                        onPurchaseError(STATUS_ERROR);
                        return;
                    }

                    PendingIntent pendingIntent =
                            buyIntentBundle.getParcelable("BUY_INTENT");
                    // The empty fill-in Intent and zero flag arguments start the pending intent as
                    // returned; the result comes back tagged with PURCHASE_CODE.
                    m_app.startIntentSenderForResult(pendingIntent.getIntentSender(),
                               PURCHASE_CODE, new Intent(), 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Failed to send intent: "+e.toString());
            onPurchaseError(STATUS_ERROR);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Remote exception while starting purchase flow: "+e.toString());
            onPurchaseError(STATUS_ERROR);
        }
        catch (Exception e) {
            Log.e(TAG, "Unknown exception while starting purchase flow: "+e.toString());
            onPurchaseError(STATUS_ERROR);
        }
		return;
	}
	
	/**
	 * Processes every owned in-app purchase page by page through handlePurchase, which consumes
	 * each accepted one; per-item statuses are discarded, so rejected items produce no
	 * onPurchaseError.
	 */
	public static void checkPurchases() {
		Log.i(TAG, "Checking queued purchases...");
        if(m_service == null) {
            Log.e(TAG, "Purchase service is NULL!");
            return;
        }

            String continueToken = null;

            do {
                // Get a list of purchases made. The first time this is called, continueToken is null.
                // Subsequent calls use the token returned by the previous call.
                Bundle ownedItems;
                try {
                    ownedItems = m_service.getPurchases(3, m_app.getPackageName(), "inapp", continueToken);
                }
                catch (RemoteException e) {
                    Log.e(TAG, "Remote exception while getting purchases: " + e.toString());
                    return;
                }
                // A failed page stops the whole scan, leaving later pages unchecked.
                int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
                if (response != BILLING_RESPONSE_RESULT_OK) {
                	Log.e(TAG, "getPurchases() failed: " + getResponseDesc(response));
                    return;
                }
                if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) ||
                        !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST) ||
                        !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                	Log.e(TAG, "Bundle returned from getPurchases() doesn't contain required fields!");
                    return;
                }

                ArrayList<String> productIdList = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

                // The three lists are read with the same index, so entry i of each must describe
                // the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String productId = productIdList.get(i);
                    String purchaseData = purchaseDataList.get(i);
                    String purchaseSignature = signatureList.get(i);
                    Log.i(TAG, "Checking purchase id = " + productId);
                    handlePurchase(purchaseData, purchaseSignature);
                }
                // A null or empty token ends the loop; otherwise the next call resumes where this
                // page ended.
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);

            } while (!TextUtils.isEmpty(continueToken));
	}
    
    /**
     * Returns 1 once queryProductsInfo has cached details for the id, otherwise 0.
     */
    static int isProductEnabled(String product_id) {
        return m_skuMap.containsKey(product_id) ? 1:0;
	}

	/**
	 * Returns an empty string until details for the product are cached.
	 */
	public static String getProductPriceFull(String product_id) {
		return m_skuMap.containsKey(product_id) ? m_skuMap.get(product_id).getLocalizedPrice() : "";
	}


    /**
     * Ids are separated by ';' and sent in batches of at most 19: 45 ids give batches of 19, 19
     * and 7, so three getSkuDetails calls.
     */
    public static void queryProductsInfo(String prod_ids) {
    	Log.i(TAG, "Querying products info...");
    	if(m_service == null) {
    		Log.e(TAG, "Purchase service is NULL!");
    		return;
    	}

	        List<String> skuList = new ArrayList<String> (Arrays.asList(prod_ids.split(";")));
	        try {
	            while (skuList.size() > 0) {
	                ArrayList<String> skuSubList = new ArrayList<String>(skuList.subList(0, Math.min(19, skuList.size())));
	                // removeAll drops every copy of the batched ids from the remainder, so an id
	                // repeated beyond the batch is not queried again.
	                skuList.removeAll(skuSubList);
	                Bundle querySkus = new Bundle();
	                querySkus.putStringArrayList("ITEM_ID_LIST", skuSubList);
	                
	                Bundle skuDetails = m_service.getSkuDetails(3, 
	                             m_app.getPackageName(), "inapp", querySkus);

	                // Without the list the code only logs; the loop below then meets null, and the
	                // NullPointerException catch ends the remaining batches.
	                if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {

	                     int response = getResponseCodeFromBundle(skuDetails);
	                     if (response != BILLING_RESPONSE_RESULT_OK) {
                    	    Log.e(TAG, "getSkuDetails() failed: " + getResponseDesc(response));
	                     }
	                     else {
                    	    Log.e(TAG, "getSkuDetails() returned a bundle with neither an error nor a info list!");
	                     }
	                }

	                ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);

	                for (String thisResponse : responseList) {
	                    BillingSkuDetails d = new BillingSkuDetails(thisResponse);
	                    // The first details cached for a SKU are kept, so later queries do not
	                    // refresh its price.
	                    if(isProductEnabled(d.getSku()) == 0) {
	                    	Log.i(TAG, "product info: "+d);
		                    m_skuMap.put(d.getSku(), d);
	                    }
	                }
	            }
	        }
	        catch (JSONException e) {
	        	Log.e(TAG, "Json exception while parsing skuDetails" + e.toString());
	        } catch (RemoteException e) {
	        	Log.e(TAG, "Remote exception while get currency code: " + e.toString());
	        } catch (NullPointerException e) {
	        	Log.e(TAG, "NullPointerException while get currency code: " + e.toString());
	        } catch (Exception e) {
	        	Log.e(TAG, "Exception while get currency code: " + e.toString());
	        }
	        return;
    }
    
    /**
     * Null counts as OK, Integer or Long values are narrowed to int, and any other type is logged
     * and also counts as OK.
     */
    static int getResponseCode(Object objResp) {
        int response = BILLING_RESPONSE_RESULT_OK;
        if(objResp != null) {
            if(objResp instanceof Integer)
            	response = ((Integer)objResp).intValue();
            else if(objResp instanceof Long)
            	response = (int)((Long)objResp).longValue();
            else {
            	Log.e(TAG, "Unexpected type forresponse code!");
            	Log.e(TAG, objResp.getClass().getName());
            }
        }
        return response;
    }
    
    /**
     * Same conversion as getResponseCode, but read from the bundle's RESPONSE_CODE entry and
     * logging a missing code at info level.
     */
    static int getResponseCodeFromBundle(Bundle bundle) {
        int response = BILLING_RESPONSE_RESULT_OK;
        Object objResp = bundle.get("RESPONSE_CODE");
        if (objResp == null)  {
        	Log.i(TAG, "Bundle with null response code, assuming OK (known issue)");
        } else if (objResp instanceof Integer) {
            response = ((Integer) objResp).intValue();
        } else if (objResp instanceof Long) {
            response = (int)((Long) objResp).longValue();
        } else {
        	Log.i(TAG, "Unexpected type for bundle response code.");
        	Log.i(TAG, objResp.getClass().getName());
        }
        return response;
    }
    
    /**
     * Service codes index the first table: 3 gives "3:Billing Unavailable", while 9 or -1 fall
     * outside both ranges and give "9:Unknown" and "-1:Unknown".
     */
    static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error").split("/");

        String rv;
        // Helper codes map to an index counted down from the base: -1003 gives
        // -1000 - (-1003) = 3, which picks "-1003:Purchase signature verification failed". -1000
        // itself gives index 0, "0:OK".
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            // Codes below the table's end, such as -1009 with index 9, give "-1009:Unknown IAB
            // Helper Error".
            if (index >= 0 && index < iabhelper_msgs.length)
                rv = iabhelper_msgs[index];
            else
                rv = String.valueOf(code) + ":" + "Unknown IAB Helper Error";
        }
        else if (code >= 0 && code < iab_msgs.length)
            rv = iab_msgs[code];
        else
            rv = String.valueOf(code) + ":" + "Unknown";
        return rv;
    }
}
