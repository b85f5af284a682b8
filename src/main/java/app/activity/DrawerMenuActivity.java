/*
 * Abstract base activity that hosts a drawer, a toolbar and an options menu. Subclasses supply
 * menuClick and runSearch. onCreate builds the layout, hides the toolbar and action bar, and locks
 * the drawer closed. Menu and theme callbacks from TordelorSite recolour the views and invalidate
 * the options menu. onPrepareOptionsMenu then rebuilds the user item from the Labeled tag on the
 * anchor view and from any bitmap that a Picasso target has stored as a tag on the drawer layout.
 * Menus that are missing are fetched by background tasks. finish cancels the Picasso loads and
 * unregisters the menu listener.
 */
package app.activity;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import edu.sfsu.m.R;

import java.util.Objects;

import app.auth.MenuParser;
import app.audit.AppSettings;
import app.renvitro.MutableRenviTro;
import logging.Log2;
import welbemex.tordelor.views.Toolbar;
import page.Labeled;
import tordelor.site.TordelorSite;
import tordelor.site.SiteTheme;
import snackbar2.BusySnackbar;
import app.utils.NavbarBackground;

public abstract class DrawerMenuActivity extends HostActivity implements TordelorSite.SiteMenuListener, SiteTheme.Listener {
   public static final float MENU_WIDTH = 280.0F;
   public static final String TAG = "w";
   public DrawerLayout drawerLayout;
   public NavDrawerToggle drawerToggle;
   public ListView drawerList;
   public View leftDrawer;
   public Bundle launchExtras;
   public BusySnackbar snackbar;
   public Toolbar toolbar;
   public MenuItem userMenuItem;
   /**
    * Stores the loaded bitmap as the drawer layout's tag under R.id.drawer_layout and invalidates
    * the menu, so that onPrepareOptionsMenu picks the bitmap up as the user icon. The target is
    * kept in a field so it stays reachable while a load is pending, and so finish can cancel it.
    */
   public final Target userMenuIconCallback = new Target() {
      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
         Log2.error("picasso profile usermenu callback fail");
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
         DrawerMenuActivity.this.drawerLayout.setTag(R.id.drawer_layout, new BitmapDrawable(DrawerMenuActivity.this.getResources(), bitmap));
         DrawerMenuActivity.this.supportInvalidateOptionsMenu();
      }

      @Override
      public void onPrepareLoad(Drawable placeholder) {
      }
   };
   /**
    * Expects the layout to contain a toolbar, because getToolbar() is dereferenced here.
    */
   public final Target navigationIconCallback = new Target() {
      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
         Log2.error("picasso profile navtarget callback fail");
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
         DrawerMenuActivity.this.getToolbar().setNavigationIcon(new BitmapDrawable(DrawerMenuActivity.this.getResources(), bitmap));
      }

      @Override
      public void onPrepareLoad(Drawable placeholder) {
      }
   };

   /**
    * A dark theme clears the navigation icon's colour filter and shows its own colours. A light or
    * null theme tints the icon black with SRC_ATOP. Both changes run on the UI thread, so any
    * thread may call this. The theme is posted to NavbarBackground even when there is no toolbar,
    * no icon or no theme.
    */
   public final void applyNavigationTheme(SiteTheme theme) {
      Toolbar currentToolbar = this.getToolbar();
      Drawable navigationIcon = currentToolbar == null ? null : currentToolbar.getNavigationIcon();
      if (navigationIcon != null) {
         if (theme != null && theme.isDark()) {
            this.runOnUiThread(() -> navigationIcon.clearColorFilter());
         } else {
            this.runOnUiThread(() -> navigationIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
         }
      }

      NavbarBackground.uiEvents.postValue(theme);
   }

   @Override
   public void finish() {
      super.finish();
      // Cancelling both targets stops Picasso from calling back into an activity that is
      // finishing.
      Picasso.get().cancelRequest(this.userMenuIconCallback);
      Picasso.get().cancelRequest(this.navigationIconCallback);
      // TordelorSite.menuListeners is static, so without this removal the finished activity would
      // keep receiving menu updates.
      TordelorSite.menuListeners.remove(this);
   }

   /**
    * Closes the drawer first, then returns the MutableRenviTro that was stored as the clicked
    * view's tag under R.id.left_drawer_list. The result is null when there is no tag, and the cast
    * fails if the tag has another type.
    */
   public MutableRenviTro getMenuTagRenviTro(View view) {
      this.drawerLayout.closeDrawer(this.leftDrawer);
      return (MutableRenviTro) view.getTag(R.id.left_drawer_list);
   }

   public Toolbar getToolbar() {
      return this.toolbar;
   }

   public BusySnackbar getSnackbar() {
      return this.snackbar;
   }

   @Override
   public void navigationMenuUpdate(final Labeled menu) {
      Log2.info("Updating the navigation menu");
      // A null menu is only logged, and the current menu stays as it is.
      if (menu != null) {
         this.setupNavigationMenu(menu);
         this.supportInvalidateOptionsMenu();
      } else {
         Log2.info("navigationMenuUpdate received null data");
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The toggle is null until onCreate has run.
      NavDrawerToggle toggle = this.drawerToggle;
      if (toggle != null) {
         toggle.onConfigurationChanged(newConfig);
         toggle.syncState();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getResources().getDrawable(R.drawable.menu_user_legacy).getIntrinsicHeight();
      Bundle extras = this.getIntent().getExtras();
      this.launchExtras = extras;
      // The LayoutResource extra lets a caller swap the layout. Any layout used must still contain
      // drawer_layout, left_drawer, left_drawer_list and left_drawer_empty, because they are
      // looked up below. anchor and content_frame are also used later.
      if (extras != null && extras.containsKey("LayoutResource")) {
         this.setContentView(this.launchExtras.getInt("LayoutResource"));
         Log2.debug("reading layout extra in menu activity");
      } else {
         this.setContentView(R.layout.activity_module);
      }

      this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
      this.leftDrawer = this.findViewById(R.id.left_drawer);
      this.drawerList = (ListView) this.findViewById(R.id.left_drawer_list);
      View emptyView = this.findViewById(R.id.left_drawer_empty);
      // The empty view is shown in place of the list while the list's adapter has no items.
      this.drawerList.setEmptyView(emptyView);
      Toolbar foundToolbar = (Toolbar) this.findViewById(R.id.toolbar);
      this.toolbar = foundToolbar;
      if (foundToolbar != null) {
         // Invisible: the toolbar keeps its space but is not drawn.
         foundToolbar.setVisibility(View.INVISIBLE);
         this.setSupportActionBar(this.toolbar);
         if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
         }
      }

      // The toggle is created after the toolbar field is set, so it binds to that toolbar (null if
      // the layout has none).
      NavDrawerToggle toggle = this.drawerToggle = new NavDrawerToggle(this, this, this.drawerLayout, this.toolbar);
      this.drawerLayout.addDrawerListener(toggle);
      // PluginActivity.showMenu(true) changes it to LOCK_MODE_UNDEFINED.
      this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // onPrepareOptionsMenu treats item 0 of this menu as the user item.
      this.getMenuInflater().inflate(R.menu.menu_module_activity, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      // The profile item never counts as handled. It closes an open drawer and starts at most one
      // fetch: the navigation menu if it is missing, otherwise the user menu if that is missing.
      if (item.getItemId() == R.id.menu_profile) {
         if (item.getItemId() == R.id.menu_profile) {
            if (this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
               this.drawerLayout.closeDrawer(this.leftDrawer);
            }

            if (TordelorSite.getNavigationMenu() == null) {
               (new DrawerMenuActivity.NavigationMenuFetchTask()).execute(new Void[0]);
            } else if (TordelorSite.getUserMenu() == null) {
               (new DrawerMenuActivity.UserMenuFetchTask()).execute(new Void[0]);
            }
         }

         return false;
      } else {
         NavDrawerToggle toggle = this.drawerToggle;
         Objects.requireNonNull(toggle);
         boolean handled = false;
         // Home is handled only while the drawer indicator is enabled. requireNonNull throws if
         // this runs before onCreate has built the toggle.
         if (item.getItemId() == android.R.id.home && toggle.isDrawerIndicatorEnabled()) {
            toggle.onOptionsItemSelected(item);
            handled = true;
         }

         return handled;
      }
   }

   @Override
   public final void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      NavDrawerToggle toggle = this.drawerToggle;
      if (toggle != null) {
         toggle.syncState();
      }

      // A theme that is already known is applied here. A theme that arrives later comes in through
      // onSiteThemeUpdated.
      if (TordelorSite.getSiteTheme() != null) {
         this.applyNavigationTheme(TordelorSite.getSiteTheme());
      }

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // getItem(0) throws if the menu is empty.
      this.userMenuItem = menu.getItem(0);
      if (this.findViewById(R.id.anchor).getTag() != null) {
         // The title prefers getTitleOpen() and falls back to getTitle(). For example, a null open
         // title with a title "Profile" gives the item "Profile" as both title and content
         // description.
         Labeled anchorTag = (Labeled) this.findViewById(R.id.anchor).getTag();
         this.userMenuItem.setEnabled(true);
         MenuItem item = this.userMenuItem;
         String title = anchorTag.getTitleOpen();
         if (title == null) {
            title = anchorTag.getTitle();
         }

         item.setTitle(title);
         MenuItemCompat.setContentDescription(item, title);
         // A bitmap from Picasso takes priority. Without one, a dark theme uses menu_user_dark and
         // any other theme uses menu_user.
         if (this.drawerLayout.getTag(R.id.drawer_layout) != null) {
            this.userMenuItem.setIcon((Drawable) this.drawerLayout.getTag(R.id.drawer_layout));
         } else {
            SiteTheme theme = TordelorSite.getSiteTheme();
            if (theme != null && theme.isDark()) {
               this.userMenuItem.setIcon(R.drawable.menu_user_dark);
            } else {
               this.userMenuItem.setIcon(R.drawable.menu_user);
            }
         }

         MenuItem iconItem = this.userMenuItem;
         if (iconItem != null && iconItem.getIcon() != null) {
            this.userMenuItem.getIcon().invalidateSelf();
         }
      } else if (TordelorSite.getNavigationMenu() == null) {
         this.userMenuItem.setEnabled(false);
         Log2.info("Navigation menu data is null, disabling user menu");
      }

      View list = this.drawerList;
      if (list != null) {
         list.invalidate();
      }

      this.leftDrawer.invalidate();
      return true;
   }

   @Override
   public void onSiteThemeUpdated() {
      Log2.info("Theme changed, updating app");
      SiteTheme theme = TordelorSite.getSiteTheme();
      this.applyNavigationTheme(theme);
      // Recolouring needs both a toolbar and a theme. In that case the theme is posted to
      // NavbarBackground twice, once inside applyNavigationTheme and once here.
      if (this.toolbar != null && theme != null) {
         NavbarBackground.uiEvents.postValue(theme);
         this.toolbar.setTitleTextColor(theme.text);
         // A null activity title becomes an empty label in the task description.
         this.setTaskDescription(new ActivityManager.TaskDescription(this.getTitle() == null ? "" : this.getTitle().toString(), null, theme.color));
         this.drawerLayout.setBackgroundColor(theme.primaryBackground);
         this.leftDrawer.setBackgroundColor(theme.primaryBackground);
         this.drawerList.setBackgroundColor(theme.primaryBackground);
         // Replaying the current menus lets the setup methods rebuild them in the new colours.
         if (TordelorSite.getNavigationMenu() != null) {
            this.navigationMenuUpdate(TordelorSite.getNavigationMenu());
         }

         if (TordelorSite.getUserMenu() != null) {
            this.userMenuUpdate(TordelorSite.getUserMenu());
         }

         this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Log2.info("Invalidating menus");
               DrawerMenuActivity.this.getToolbar().invalidate();
               DrawerMenuActivity.this.supportInvalidateOptionsMenu();
            }
         });
      } else {
         Log2.warn("No action bar, no change");
      }

   }

   /**
    * Here this only logs; a subclass overrides it to build the navigation menu.
    */
   public void setupNavigationMenu(Labeled subMenu) {
      Log2.info("Setting up navigation menu");
      Log2.debug("setupNavigationMenu(), returning because Hello is not complete");
   }

   /**
    * Here this only logs; a subclass overrides it to build the user menu.
    */
   public void setupUserMenu(Labeled subMenu) {
      Log2.debug("setupUserMenu(), returning because Hello is not complete");
   }

   public void showBottomLoader() {
      // -2 is BaseTransientBottomBar.LENGTH_INDEFINITE, so the loader stays up until it is
      // dismissed.
      this.showBottomLoader(-2);
   }

   public void showBottomLoader(int duration) {
      // Nothing is shown while the activity is finishing or while a loader is visible. A loader
      // that was dismissed is replaced by a new one.
      if (this.isFinishing()) {
         Log2.info("skip show loader");
      } else {
         BaseTransientBottomBar bar = this.snackbar;
         if (bar != null) {
            boolean current = bar.isShown();
            if (current) {
               Log2.info("skip show loader");
               return;
            }
         }

         // Needs a FrameLayout with id content_frame in the current layout.
         FrameLayout contentFrame = (FrameLayout) this.findViewById(R.id.content_frame);
         int style = BusySnackbar.DEFAULT_STYLE;
         View loaderView = LayoutInflater.from(contentFrame.getContext()).inflate(R.layout.snackbar_loader, contentFrame, false);
         BusySnackbar busySnackbar = new BusySnackbar(contentFrame, loaderView, new BusySnackbar.BusyCallback(loaderView));
         busySnackbar.setDuration(duration);
         this.snackbar = busySnackbar;
         // Padding is zeroed so the loader layout fills the whole bar.
         busySnackbar.getView().setPadding(0, 0, 0, 0);
         this.snackbar.show();
      }

   }

   public abstract void menuClick(View view);

   public abstract void runSearch(MutableRenviTro renviTro);

   @Override
   public void userMenuUpdate(final Labeled menu) {
      Log2.info("Updating the user menu");
      if (menu != null) {
         this.setupUserMenu(menu);
         this.supportInvalidateOptionsMenu();
      } else {
         Log2.info("userMenuUpdate received null data");
      }

   }

   /**
    * A static nested class, so it holds no reference to the activity. It fetches the "user" menu
    * on a background thread, and only when legacy navigation is enabled.
    */
   public static final class UserMenuFetchTask extends AsyncTask<Void, Void, Void> {
      @Override
      public final Void doInBackground(Void... voids) {
         if (AppSettings.isLegacyNavigationEnabled()) {
            MenuParser parser = new MenuParser("user");
            parser.fetchMenus();
            Log2.info("Fetch user menu");
         }

         return null;
      }
   }

   /**
    * Same as UserMenuFetchTask, but for the "navigation" menu.
    */
   public static final class NavigationMenuFetchTask extends AsyncTask<Void, Void, Void> {
      @Override
      public final Void doInBackground(Void... voids) {
         if (AppSettings.isLegacyNavigationEnabled()) {
            MenuParser parser = new MenuParser("navigation");
            parser.fetchMenus();
            Log2.info("Fetch navigation menu");
         }

         return null;
      }
   }
}
