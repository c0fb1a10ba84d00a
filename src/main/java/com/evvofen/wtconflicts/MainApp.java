/*
 * Runs the game's single activity. onCreate sets up the system and clipboard proxies, engine
 * paths, push, game and ad services, then hands control to MainData.checkAndLaunch. That call
 * checks storage permission, installs the data files and calls back launchGame, which starts the
 * remaining proxies and billing and shows the GameView. Lifecycle callbacks forward to the view,
 * billing and proxies. The storage-permission answer re-enters checkAndLaunch, and completed
 * purchases are passed on to the attribution proxy.
 */
package com.evvofen.wtconflicts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.evvofen.dagor.BackService;
import com.evvofen.dagor.Engine;
import com.evvofen.dagor.GameView;
import com.evvofen.market.Billing;
import com.evvofen.market.GameService;
import com.evvofen.market.PushService;
import com.evvofen.wrappers.AppsFlyerProxy;
import com.evvofen.wrappers.AudioProxy;
import com.evvofen.wrappers.BrowserProxy;
import com.evvofen.wrappers.ClipboardProxy;
import com.evvofen.wrappers.FacebookProxy;
import com.evvofen.wrappers.FlurryProxy;
import com.evvofen.wrappers.GameAnaliticsProxy;
import com.evvofen.wrappers.HttpProxy;
import com.evvofen.wrappers.KeyboardProxy;
import com.evvofen.wrappers.NotifsProxy;
import com.evvofen.wrappers.Rateme2Proxy;
import com.evvofen.wrappers.RatemeProxy;
import com.evvofen.wrappers.SystemProxy;
import com.evvofen.wrappers.UnityAdsProxy;
import com.evvofen.wrappers.YaMetricaProxy;

public class MainApp extends Activity
    implements Billing.Handler, ActivityCompat.OnRequestPermissionsResultCallback
{
    public static final String TAG = "wtc";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code is ignored.
     */
    private static final int PERM_WRITE_EXTERNAL_STORAGE = 7400;
    public static final String NOTIF_TITLE = "War Conflict";
    /**
     * Used by MainNotification as the small icon; it is not final, so it can be reassigned before
     * notifications are shown.
     */
    public static int NOTIF_ICON = R.drawable.notification;

    /**
     * m_view and m_billing stay null until launchGame runs, which may be never if installation
     * fails, so every lifecycle callback checks them before use.
     */
    private GameView m_view = null;
    private Billing  m_billing = null;
    private MainData m_data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String dataPath = getFilesDir().getAbsolutePath();

        SystemProxy.init(this);
        ClipboardProxy.init(this);

        // Runs after SystemProxy.init because the locale and UID come from it; the engine gets the
        // external root for game data and the internal files directory.
        Engine.settings(getRootPath(), dataPath, SystemProxy.getLocale(), SystemProxy.getUID());
        PushService.create(this, savedInstanceState);
        GameService.create(this);
        GameService.setAutologin(true);
        AppsFlyerProxy.init(this, "YOUR_APPSFLYER_DEV_KEY", "YOUR_SENDER_ID");
        UnityAdsProxy.init(this);

        m_data = new MainData(this);
        // May return without launching when permission is missing; the game then starts from
        // onRequestPermissionsResult instead.
        m_data.checkAndLaunch();
    }

    public void launchGame() {
        Log.v(TAG, "*** !!! Launching game !!! ***");

        AudioProxy.init(this, 16);
        HttpProxy.init();
        NotifsProxy.init(this);
        RatemeProxy.init(this);
        Rateme2Proxy.init(this);
        FacebookProxy.init(this);
        FlurryProxy.init(this);
        YaMetricaProxy.init(this);
        GameAnaliticsProxy.setActivity(this);
        m_billing = new Billing(this);

        m_view = new GameView(this);
        // Replaces the splash layout that MainData set while files were being checked.
        setContentView(m_view);

        BrowserProxy.addWebview(this);
        KeyboardProxy.addKeyboardEdit(this);

        // setup game view
        m_view.setKeepScreenOn(true);
        m_view.requestFocus();
        m_view.setId(1);
    }

    // #################################################
    // ## Application life
    // #################################################

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.evvofen/wtconflicts/";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game service and Facebook proxy see every result; billing sees it only after
        // launchGame, and when billing reports it handled the result, the superclass is skipped.
        GameService.onActivityResult(requestCode, resultCode, data);
        FacebookProxy.onActivityResult(requestCode, resultCode, data);
        if (m_billing != null && m_billing.onActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "** MainApp onDestroy");
        PushService.destroy();
        GameService.destroy();

        // Runs only after PushService and GameService are destroyed and before billing is torn
        // down.
        BackService.startBackService(false, this);

        if (m_billing != null) {
            m_billing.destroy();
        }
        // Ends the process after cleanup, so the next start runs onCreate in a fresh process with
        // all static proxy state reset.
        System.exit(0);
    }
    @Override
    protected void onRestart() {
        Log.v(TAG, "** MainApp onRestart");
        super.onRestart();
    }
    @Override
    protected void onStart() {
        Log.v(TAG, "** MainApp onStart");
        super.onStart();
        // The analytics session opened here is closed in onStop, so the two always pair per
        // visible period.
        FlurryProxy.startSession(this);
    }
    @Override
    protected void onStop() {
        Log.v(TAG, "** MainApp onStop");
        FlurryProxy.endSession(this);
        super.onStop();
    }
    @Override
    protected void onResume() {
        Log.v(TAG, "** MainApp onResume");
        super.onResume();
        if (m_view != null)
            m_view.onResume();
        if (m_billing != null)
            m_billing.resume();
        FacebookProxy.onResume(this);
        YaMetricaProxy.onResume(this);
        GameService.resume();
        // Notifications are suppressed while the activity is in the foreground and re-enabled in
        // onPause.
        NotifsProxy.enableShowingNotifications(false);
        SystemProxy.checkCheatApps();
    }
    @Override
    protected void onPause() {
        Log.v(TAG, "** MainApp onPause");
        YaMetricaProxy.onPause(this);
        FacebookProxy.onPause(this);
        GameService.pause();
        NotifsProxy.enableShowingNotifications(true);
        if (m_view != null)
            m_view.onPause();
        if (m_billing != null)
            m_billing.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "** MainApp onBackPressed");
        if (m_view != null)
            m_view.queueKeyEvent(GameView.CODE_ESCAPE, 0);
    }


    //*************************************************************

    /**
     * Called when a purchase is done; forwards the purchase info to AppsFlyer.
     */
    @Override
    public void onPurchaseDone(Intent purchaseData) {

        Log.i(TAG, "onPurchaseDone = "+purchaseData);

        String publicKey = purchaseData.getStringExtra("P_KEY");
        String pdata = purchaseData.getStringExtra("P_DATA");
        String psignature = purchaseData.getStringExtra("P_SIGNATURE");
        String price = purchaseData.getStringExtra("P_PRICE");
        String currency = purchaseData.getStringExtra("P_CURRENCY");
        
        // Forwarded only when key, data and signature are all present; a missing price or currency
        // is sent as an empty string rather than dropping the purchase.
        if (publicKey != null && pdata != null && psignature != null){
            if (price == null) price = "";
            if (currency == null) currency = "";
            AppsFlyerProxy.handle_purchase(publicKey, pdata, psignature, price, currency);
        }
    }

    // #################################################
    // ## Data flow
    // #################################################
    // check permission for writing on external storage
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
          case PERM_WRITE_EXTERNAL_STORAGE: {
              // If request is cancelled, the result arrays are empty.
              if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  // Retries the whole check, which now passes the permission test and starts
                  // installation.
                  m_data.checkAndLaunch();
              } else {
                  SystemProxy.showError("Unable to write game data! You must grand permission to access storage.");
              }
              return;
          }
      }
    }

    public boolean checkPermissionExternalStorage() {
        // Returns true when the permission is already granted; otherwise starts an asynchronous
        // request and returns false, with the answer arriving in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                PERM_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }
}
