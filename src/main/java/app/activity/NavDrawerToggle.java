/*
 * Drawer toggle bound to a DrawerMenuActivity. It refreshes the host's options menu when the
 * drawer closes or opens. On opening, if the navigation menu is not loaded yet, it starts a fetch
 * instead of refreshing.
 */
package app.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Objects;

import edu.sfsu.m.R;
import tordelor.site.TordelorSite;

public final class NavDrawerToggle extends ActionBarDrawerToggle {
   public final DrawerMenuActivity host;

   public NavDrawerToggle(DrawerMenuActivity host, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
      // The two string resources are the accessibility descriptions announced for opening and
      // closing the drawer.
      super(activity, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
      this.host = host;
   }

   @Override
   public final void onDrawerClosed(View view) {
      // Position 0 is fully closed and 1 is fully open.
      // The base class sets the position and the open description.
      super.onDrawerClosed(view);

      this.host.supportInvalidateOptionsMenu();
   }

   @Override
   public final void onDrawerOpened(View view) {
      super.onDrawerOpened(view);

      // A missing navigation menu starts a background fetch and returns without invalidating the
      // options menu.
      if (TordelorSite.getNavigationMenu() == null) {
         (new DrawerMenuActivity.NavigationMenuFetchTask()).execute(new Void[0]);
         return;
      }

      Objects.requireNonNull(this.host);
      this.host.supportInvalidateOptionsMenu();
   }
}
