package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An activity told, while it is in front, that a page could not be loaded because the device is
 * offline: PageCacheInterceptor sends it a local "android.net.conn.CONNECTIVITY_CHANGE" broadcast.
 */
public abstract class ConnectivityActivity extends AppCompatActivity {
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityLost();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    /** Runs on the main thread after a page failed to load offline. */
    protected abstract void onConnectivityLost();
}
