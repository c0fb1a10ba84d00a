/*
 * Stand-in for the device that runs the game. The start (README) runs this class in Robolectric, in a
 * JVM of its own. It plays the device's part and no more: grants the manifest's install-time
 * permissions, creates the declared content providers (Robolectric does not), has no Google
 * advertising-id service, offers the Play Store's billing service (PlayStore, unpaid), starts MainApp,
 * answers the storage-permission request (-Dstorage=refuse refuses it), drives the renderer as the GL
 * thread would, sends a key, a touch and Back, and lets the finished activity be destroyed. The app's
 * log, with every call that reached the engine stand-in, goes to stdout. Tests use the device part too.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvofen.dagor.GameView;
import com.evvofen.wtconflicts.MainApp;
import com.evvofen.wtconflicts.R;
import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
  public static final String TAG = "device";
  public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

  /** The manifest's dangerous permissions, which the app must ask for at run time. */
  public static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);

  /** The Play Store's billing service on this device. */
  public static PlayStore store;

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    setUpDevice(true);
    ActivityController<MainApp> controller = launch(!"refuse".equals(System.getProperty("storage")));
    MainApp app = controller.get();
    GameView view = gameView(app);
    if (view == null) {
      AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
      Log.i(TAG, "Error dialog: " + shadowOf(error).getMessage());
      error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    } else {
      GLSurfaceView.Renderer renderer = renderer(view);
      Log.i(TAG, "GL surface 1280 x 720");
      // A real GLSurfaceView calls the renderer on its own GL thread with live GL objects. Here
      // the test thread calls it, passing null for the GL10 and EGLConfig.
      renderer.onSurfaceCreated(null, null);
      renderer.onSurfaceChanged(null, 1280, 720);
      for (int i = 0; i < 3; i++)
        renderer.onDrawFrame(null);
      Log.i(TAG, "Key: A");
      key(app, KeyEvent.KEYCODE_A);
      Log.i(TAG, "Touch at 100, 50");
      app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
      app.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
      Log.i(TAG, "Key: Back");
      key(app, KeyEvent.KEYCODE_BACK);
      // The GL thread hands the keys to the engine; the frames go on until the game quits.
      for (long end = SystemClock.uptimeMillis() + 10000; !app.isFinishing() && SystemClock.uptimeMillis() < end; ) {
        renderer.onDrawFrame(null);
        Thread.sleep(10);
      }
    }
    Log.i(TAG, "MainApp finishing: " + app.isFinishing() + "; destroying it");
    controller.pause().stop().destroy();
  }

  /**
   * The device as it is when MainApp first starts: install-time permissions granted, providers
   * created, no advertising-id service and, with playStore, the Play Store's billing service.
   */
  public static void setUpDevice(boolean playStore) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication device = shadowOf(app);
    PackageManager pm = app.getPackageManager();
    for (String permission : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
      if (!RUNTIME_PERMISSIONS.contains(permission))
        device.grantPermissions(permission);
    Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    // Binding to the advertising-id service fails here, as on a device without Google Play
    // services.
    device.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    store = new PlayStore(app);
    if (playStore) {
      ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
      ShadowPackageManager shadowPm = shadowOf(pm);
      shadowPm.addServiceIfNotPresent(service);
      shadowPm.addIntentFilterForService(service, new IntentFilter(BILLING_BIND));
      device.setComponentNameAndServiceForBindServiceForIntent(
          new Intent(BILLING_BIND).setPackage("com.android.vending"), service, store);
    }
  }

  /**
   * Starts MainApp from the launcher icon, answers its storage-permission request and runs the main
   * looper until the data install ends in the game or in an error dialog.
   */
  public static ActivityController<MainApp> launch(boolean grantStorage) throws Exception {
    ActivityController<MainApp> controller = Robolectric.buildActivity(MainApp.class).setup();
    MainApp app = controller.get();
    ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
    if (request != null) {
      Log.i(TAG, "Storage permission: " + (grantStorage ? "granted" : "refused"));
      int[] results = new int[request.requestedPermissions.length];
      for (int i = 0; i < results.length; i++)
        results[i] = grantStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
      if (grantStorage)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
      app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
    String shown = "";
    TextView label = app.findViewById(R.id.progress_text), value = app.findViewById(R.id.progress_val);
    for (long end = SystemClock.uptimeMillis() + 120000; SystemClock.uptimeMillis() < end; Thread.sleep(5)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (value != null && !shown.equals(value.getText().toString())) {
        shown = value.getText().toString();
        Log.i(TAG, "Splash: " + label.getText() + " " + shown);
      }
      if (gameView(app) != null || ShadowAlertDialog.getLatestAlertDialog() != null)
        break;
    }
    return controller;
  }

  /** The game view, once launchGame has set it up. */
  public static GameView gameView(MainApp app) {
    View view = app.findViewById(1);
    return view instanceof GameView ? (GameView) view : null;
  }

  /** The view's renderer, which the device's GL thread drives. */
  public static GLSurfaceView.Renderer renderer(GameView view) throws Exception {
    Field field = GameView.class.getDeclaredField("m_renderer");
    field.setAccessible(true);
    return (GLSurfaceView.Renderer) field.get(view);
  }

  /** A key pressed and released on the device. */
  public static void key(MainApp app, int keyCode) {
    app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }
}
