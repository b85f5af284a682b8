/*
 * Base AppCompatActivity shared by the app's screens. It forwards activity results to the
 * application's LiveData as ActivityResultEventPayload, hands permission results to
 * PermissionManager, paints the status bar black, and on start notifies each pending service
 * plugin that has a live service.
 */
package app.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.audit.PluginRegistry;
import logging.Log2;
import welbemex.tordelor.application.TordelorApplication;
import app.plugin.model.ServicePluginMarker;
import app.plugin.model.ServicePlugin;
import app.utils.PermissionManager;

public class HostActivity extends AppCompatActivity {
   public static final String TAG = "r";

   /**
    * Can be called from any thread; the toast is posted to the current activity's UI thread.
    */
   public static void showToastErrorFromCallback(final int messageRes) {
      // Needs TordelorApplication.instance.currentActivity to be non-null when this is called,
      // because the post goes through that activity.
      TordelorApplication.instance.currentActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Toast.makeText(TordelorApplication.instance, messageRes, Toast.LENGTH_SHORT).show();
         }
      });
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // postValue hands the payload to the main thread. Observers see only the latest value, so
      // results posted in quick succession can collapse into one.
      TordelorApplication.instance.liveData.postValue(new ActivityResultEventPayload(requestCode, resultCode, data));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // MEASURED_STATE_MASK is 0xFF000000, which as a colour is opaque black.
      this.getWindow().setStatusBarColor(ViewCompat.MEASURED_STATE_MASK);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      Log2.info("permission result in SUPER!!!");
      PermissionManager.onPermissionResult(requestCode, grantResults);
   }

   @Override
   public final void onStart() {
      super.onStart();
      // Services that are still null are skipped. Each service that is present must implement
      // ServicePluginMarker, or the cast throws.
      if (PluginRegistry.pendingPlugins.size() > 0) {
         for (ServicePlugin servicePlugin : PluginRegistry.pendingPlugins) {
            Service service = servicePlugin.service;
            if (service != null) {
               ((ServicePluginMarker) service).onActivityStarted();
            }
         }
      }

   }
}
