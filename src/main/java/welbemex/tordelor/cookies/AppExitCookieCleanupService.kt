/*
 * onTaskRemoved removes the WebView session cookies under the CookieJarAdapter lock, sets
 * cookiesCleared and calls stopSelf, so the onDestroy that follows skips a second removal.
 * onDestroy removes them itself only if that has not already happened. The companion's running
 * flag, also read through isRunning, is true from onCreate until onDestroy.
 */
package welbemex.tordelor.cookies

import android.app.Service
import android.content.Intent
import android.os.IBinder
import cookies.CookieJarAdapter
import util.LogSetup
import logging.Log2

/**
 * Clears the WebView session cookies when the app's task is removed or when the service is
 * destroyed.
 */
class AppExitCookieCleanupService : Service() {
    private var cookiesCleared = false

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!cookiesCleared) {
            synchronized(CookieJarAdapter) {
                CookieJarAdapter.getWebViewCookieManager().removeSessionCookie()
            }

            cookiesCleared = true
        }

        running = false
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log2.log("onTaskRemoved(), clearing session cookies")

        synchronized(CookieJarAdapter) {
            CookieJarAdapter.getWebViewCookieManager().removeSessionCookie()
        }

        cookiesCleared = true
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service if its process is killed after it
        // was started.
        return START_STICKY
    }

    companion object {
        var running = false
            private set

        val isRunning: Boolean get() = running

        init {
            LogSetup.register("AppExitCookieCleanupService")
        }
    }
}

/** The WebView cookie manager the adapter shares. */
private fun CookieJarAdapter.getWebViewCookieManager() = webViewCookieManager
