/*
 * Static bridge to the AppsFlyer SDK. init starts tracking with a developer key, sets the GCM
 * project number, sends deep link data and registers listeners that only log conversion,
 * attribution and purchase-validation results. The event and purchase methods pass the activity
 * saved by init as their context, so init must be called before them.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProxy
{
    private static final String TAG = "dagor.appsflyer";
    /**
     * Activity saved by init and passed to trackEvent and validateAndTrackInAppPurchase.
     */
    private static Activity m_app = null;

    public static void init(Activity app, String dev_key, String gcm_proj_number) {
        Log.i(TAG, "Starting AppsFlyer...");
        m_app = app;
        AppsFlyerLib.getInstance().startTracking(app.getApplication(), dev_key);
        AppsFlyerLib.getInstance().setGCMProjectNumber(app, gcm_proj_number);
        AppsFlyerLib.getInstance().sendDeepLinkData(app);
        // The conversion and attribution callbacks only log each key and value of the maps they
        // receive; nothing is stored or passed back to callers.
        AppsFlyerLib.getInstance().registerConversionListener(app, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Log.i(TAG, "Got conversion data from server:");
                for (String attrName : conversionData.keySet()) {
                    Log.i(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.e(TAG, "Error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String key : attributionData.keySet())
                    Log.i(TAG, key + " = " + attributionData.get(key));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e(TAG, "onAttributionFailure: " + errorMessage);
            }
        });
        // Both validation outcomes are only logged, and both at info level.
        AppsFlyerLib.getInstance().registerValidatorListener(app, new AppsFlyerInAppPurchaseValidatorListener() {
            public void onValidateInApp() {
                Log.i(TAG, "Purchase validated successfully.");
            }

            public void onValidateInAppFailure(String error) {
                Log.i(TAG, "Purchase validation ERROR: " + error);
            }
        });
    }

    public static void setUserId(String pid) {
        AppsFlyerLib.getInstance().setCustomerUserId(pid);
    }

    /**
     * Sends the event with an empty attribute map.
     */
    public static void logEvent(String ename) {
        AppsFlyerLib.getInstance().trackEvent(m_app, ename, new HashMap<String, Object>());
    }

    /**
     * Wraps the one name and value in a new map, so the event carries exactly one attribute; for
     * example ("level", 5) sends {level=5}.
     */
    public static void logEventParam(String ename, String param_name, int param_val) {
        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put(param_name, param_val);
        AppsFlyerLib.getInstance().trackEvent(m_app, ename, eventAttributes);
    }

    /**
     * p_sign is passed before p_data in the library call, the reverse of this method's parameter
     * order, and the additional-parameters map is empty.
     */
    public static void handle_purchase(String public_key, String p_data, String p_sign, String price, String currency) {
        Log.i(TAG, "handle_purchase");
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(m_app, public_key, p_sign, p_data, price, currency, new HashMap<String, String>());
    }
}
