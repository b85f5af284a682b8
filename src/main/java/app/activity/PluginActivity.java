/*
 * Drawer activity for plugin screens. Picks from the drawer menu and searches return a URL to the
 * caller with result code 111, back returns result 0, and each of these finishes the activity.
 * onCreate registers with NavbarBackground, the site menu listeners and the theme listeners, and
 * replays the current menus and theme straight away. showMenu switches the action bar and the
 * drawer lock together.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.audit.PluginRegistry;
import app.renvitro.MutableRenviTro;
import logging.Log2;
import app.plugin.model.ActivityPlugin;
import app.plugin.model.PluginInfo;
import tordelor.site.TordelorSite;
import tordelor.site.SiteTheme;
import app.utils.NavbarBackground;
import app.content.viewmodel.ObserverAdapter;

public class PluginActivity extends DrawerMenuActivity {
   public static final String ORIGINAL_RENVITRO_INTENT_KEY = "originalRenviTro";
   public static final String TAG = "q8.y";

   @Override
   public void menuClick(View view) {
      MutableRenviTro renviTro = super.getMenuTagRenviTro(view);
      PluginInfo plugin = PluginRegistry.getPluginForUrl(renviTro);
      // Picking the entry whose plugin activity has this class's simple name only logs a warning.
      // Any other pick, including a URL with no plugin, returns that URL to the caller.
      if (plugin != null && plugin instanceof ActivityPlugin && ((ActivityPlugin) plugin).activityClass.getSimpleName().equals(this.getClass().getSimpleName())) {
         Log2.warn("user selected the current item from the menu");
      } else {
         Intent intent = new Intent();
         intent.putExtra("url", renviTro.getExternalUrl());
         // The caller reads result code 111 together with the "url" extra as the user's choice.
         this.setResult(111, intent);
         this.overridePendingTransition(17432576, 17432577);
         Log2.info("plugin menuClick");
         this.finish();
      }

   }

   @Override
   public void onBackPressed() {
      this.setResult(0);
      this.finish();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Registered before super.onCreate, so theme values posted during base setup already reach
      // the observer.
      NavbarBackground.uiEvents.observe(this, new ObserverAdapter(this, 9));
      super.onCreate(savedInstanceState);
      ArrayList<TordelorSite.SiteMenuListener> menuListeners = TordelorSite.menuListeners;
      // The contains check keeps the activity from being added twice. The replay may pass null
      // menus, which the update methods only log.
      if (!menuListeners.contains(this)) {
         menuListeners.add(this);
         this.navigationMenuUpdate(TordelorSite.getNavigationMenu());
         this.userMenuUpdate(TordelorSite.getUserMenu());
      }

      ArrayList<WeakReference<SiteTheme.Listener>> themeListeners = SiteTheme.listeners;
      WeakReference<PluginActivity> reference = new WeakReference<>(this);
      if (!themeListeners.contains(reference)) {
         themeListeners.add(new WeakReference<>(this));
         // The current theme is applied right after registering, with no wait for the next change.
         this.onSiteThemeUpdated();
      }

   }

   @Override
   public void runSearch(MutableRenviTro renviTro) {
      Intent intent = new Intent();
      intent.putExtra("url", renviTro.getExternalUrl());
      this.setResult(111, intent);
      this.overridePendingTransition(17432576, 17432577);
      Log2.info("plugin returnToApp");
      this.finish();
   }

   public void showMenu(boolean show) {
      // Missing menu data is only logged; the switch below still goes ahead.
      if (TordelorSite.getNavigationMenu() == null || TordelorSite.getUserMenu() == null) {
         Log2.error("menu data is not ready");
      }

      if (show) {
         if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().show();
         }

         // The drawer goes back to its default lock behaviour.
         this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
      } else {
         // Hiding invalidates the options menu first, then locks the drawer closed and hides the
         // action bar.
         this.supportInvalidateOptionsMenu();
         this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
         if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
         }
      }

   }
}
