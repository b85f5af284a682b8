package app.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Objects;

import compat.DrawerToggle;
import tordelor.site.TordelorSite;

/**
 * Keeps the drawer indicator in step with the drawer and refreshes the host's options menu when it
 * opens or closes.
 */
public final class NavDrawerToggle extends DrawerToggle {
   public final DrawerMenuActivity host;

   public NavDrawerToggle(DrawerMenuActivity host, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
      super(activity, drawerLayout, toolbar);
      this.host = host;
   }

   @Override
   public final void onDrawerClosed(View view) {
      // Position 0 is fully closed and 1 is fully open.
      this.setPosition(0.0F);
      if (this.drawerIndicatorEnabled) {
         int closeIconRes = this.closeIconRes;
         this.delegate.setIndicator(closeIconRes);
      }

      this.host.supportInvalidateOptionsMenu();
   }

   @Override
   public final void onDrawerOpened(View view) {
      this.setPosition(1.0F);
      if (this.drawerIndicatorEnabled) {
         int openIconRes = this.openIconRes;
         this.delegate.setIndicator(openIconRes);
      }

      // Opening before the navigation menu is loaded starts a background fetch and skips the menu
      // refresh.
      if (TordelorSite.getNavigationMenu() == null) {
         (new DrawerMenuActivity.NavigationMenuFetchTask()).execute(new Void[0]);
         return;
      }

      Objects.requireNonNull(this.host);
      this.host.supportInvalidateOptionsMenu();
   }
}
