/*
 * Keeps a toolbar, its surrounding layout and a logo image in step with a NavigationViewModel
 * through Android data binding. Each of seven LiveData slots sets a bit in dirtyFlags on change,
 * and setVariable sets another bit for a new model. executeBindings takes and clears the bits
 * under the lock and updates only the views whose masks they hit. Theme, back-enabled and
 * navigation state each feed several outputs, so their reads sit under wider masks. The navigation
 * icon is set before it is tinted, and taps on the navigation button come back through onClick,
 * which fires the current state's click event.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ListenerUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.binding.callback.OnClickListener;
import app.navigation.BackState;
import app.navigation.CloseDrawerState;
import app.navigation.CloseState;
import app.navigation.DrawableTintHelper;
import app.navigation.MenuIconTarget;
import app.navigation.MenuItemClickListener;
import app.navigation.MenuItemClickWrapper;
import app.navigation.MenuItemModel;
import app.navigation.NavigationState;
import app.navigation.NavigationViewModel;
import app.navigation.NoneState;
import app.navigation.OpenDrawerState;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.ImageBindings;
import app.util.ThemeUtils;
import theme.TopNavigationBarTheme;

import edu.sfsu.m.R;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import welbemex.tordelor.views.Toolbar;

/**
 * The root view is the toolbar; the inherited model field must hold a NavigationViewModel when a
 * pass or a click runs, or the cast throws.
 */
public final class ToolbarLayoutBinding extends ViewGroupBinding implements OnClickListener.Listener {
    /**
     * Bits: 1 navigationState, 2 topBarTheme, 4 logoUrl, 8 isVisible, 16 isBackEnabled, 32 title,
     * 64 menuItems, 128 a new model, 256 a full pass. Every output mask includes 128 and 256; for
     * example 401 is 256+128+16+1. Guarded by this object's lock.
     */
    public long dirtyFlags = -1L;
    public final ConstraintLayout constraintLayout;
    public final ImageView imageView;
    /**
     * Created with this binding and id 1; full passes attach it to the toolbar's navigation
     * button, and onClick does not look at the id.
     */
    public final OnClickListener navigationClickListener;

    public ToolbarLayoutBinding(View view) {
        // mapBindings collects the three bound views: the layout, the toolbar and the image.
        this(view, ViewDataBinding.mapBindings(null, view, 3, null, null));
    }

    private ToolbarLayoutBinding(View view, Object[] aobj) {
        // 7 is the number of LiveData slots, ids 0 to 6; the toolbar becomes the root.
        super(view, 7, (Toolbar) aobj[1]);
        constraintLayout = (ConstraintLayout) aobj[0];
        constraintLayout.setTag(null);
        imageView = (ImageView) aobj[2];
        imageView.setTag(null);
        ((Toolbar) root).setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Built before the first rebind is requested, because the full pass installs it on the
        // toolbar.
        navigationClickListener = new OnClickListener(this, 1);
        synchronized (this) {
            // Only the full-pass bit is set, and every output mask includes it.
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    /**
     * Maps slot ids to bits; only fieldId 0, a whole-value change, marks anything dirty, and
     * unknown slots return false.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeModelNavigationState((MediatorLiveData) object, fieldId);
            case 3:
                return onChangeModelIsVisible((MutableLiveData) object, fieldId);
            case 5:
                return onChangeModelTitle((LiveData) object, fieldId);
            case 4:
                return onChangeModelIsBackEnabled((LiveData) object, fieldId);
            case 2:
                return onChangeModelLogoUrl((LiveData) object, fieldId);
            case 6:
                return onChangeModelMenuItems((MutableLiveData) object, fieldId);
            case 1:
                return onChangeModelTopBarTheme((LiveData) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelNavigationState(MediatorLiveData modelNavigationState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1; bit 2 feeds the colors, the overflow tint, the menu icons and the navigation tint,
     * through masks 386, 450 and 402.
     */
    private boolean onChangeModelTopBarTheme(LiveData modelTopBarTheme, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelLogoUrl(LiveData modelLogoUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelIsVisible(MutableLiveData modelIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4; bit 16 affects the navigation icon (401) and its tint (402), and also forces the
     * theme read (466), which that tint needs.
     */
    private boolean onChangeModelIsBackEnabled(LiveData modelIsBackEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelTitle(LiveData modelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelMenuItems(MutableLiveData modelMenuItems, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the pending bits in one pass; locals default to 0, null or false, and the views
     * receive those values when the model or a value is missing.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so changes during the pass set fresh
        // bits for another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean modelTopBarThemeIsLightTheme = false;
        NavigationViewModel model = (NavigationViewModel) this.model;
        int modelTopBarThemeBackgroundColor = 0;
        List modelMenuItemsGetValue = null;
        NavigationState modelNavigationStateGetValue = null;
        boolean modelIsVisibleGetValue = false;
        LiveData modelLogoUrl = null;
        boolean modelIsBackEnabledGetValue = false;
        Boolean modelIsBackEnabled1GetValue = null;
        Boolean modelIsVisibleValue = null;
        String modelTitleGetValue = null;
        TopNavigationBarTheme modelTopBarThemeGetValue = null;
        String modelLogoUrlGetValue = null;
        int modelTopBarThemeTextColor = 0;
        if ((dirtyFlags & 511) != 0) {
            // The state is also read when only isBackEnabled changes (bit 16), because the
            // navigation icon depends on both.
            if ((dirtyFlags & 401) != 0) {
                LiveData modelNavigationState1 = null;
                if (model != null) {
                    modelNavigationState1 = model.navigationState;
                }
                updateLiveDataRegistration(0, modelNavigationState1);
                if (modelNavigationState1 != null) {
                    modelNavigationStateGetValue = (NavigationState)modelNavigationState1.getValue();
                }
            }
            // The theme is read for colors (386), menu items (64) and the navigation tint (16), so
            // any of those bits reloads it.
            if ((dirtyFlags & 466) != 0) {
                LiveData modelTopBarTheme = null;
                if (model != null) {
                    modelTopBarTheme = model.topBarTheme;
                }
                updateLiveDataRegistration(1, modelTopBarTheme);
                if (modelTopBarTheme != null) {
                    modelTopBarThemeGetValue = (TopNavigationBarTheme)modelTopBarTheme.getValue();
                }
                if (((dirtyFlags & 386) != 0)) {
                    if (modelTopBarThemeGetValue != null) {
                        modelTopBarThemeTextColor = modelTopBarThemeGetValue.textColor;
                        modelTopBarThemeBackgroundColor = modelTopBarThemeGetValue.backgroundColor;
                    }
                }
                // Computed on every theme read, even when the theme value is null.
                modelTopBarThemeIsLightTheme = ThemeUtils.isLightTheme(modelTopBarThemeGetValue);
            }
            if ((dirtyFlags & 388) != 0) {
                if (model != null) {
                    modelLogoUrl = model.logoUrl;
                }
                updateLiveDataRegistration(2, modelLogoUrl);
                if (modelLogoUrl != null) {
                    modelLogoUrlGetValue = (String)modelLogoUrl.getValue();
                }
            }
            if ((dirtyFlags & 392) != 0) {
                LiveData modelIsVisible = null;
                if (model != null) {
                    modelIsVisible = model.isVisible;
                }
                updateLiveDataRegistration(3, modelIsVisible);
                if (modelIsVisible != null) {
                    modelIsVisibleValue = (Boolean)modelIsVisible.getValue();
                }
                // safeUnbox makes a null visibility false.
                modelIsVisibleGetValue = ViewDataBinding.safeUnbox(modelIsVisibleValue);
            }
            // Back-enabled is also read for bits 1 and 2, because the icon step needs the unboxed
            // value and the tint step needs the boxed one.
            if ((dirtyFlags & 403) != 0) {
                LiveData modelIsBackEnabled1 = null;
                if (model != null) {
                    modelIsBackEnabled1 = model.isBackEnabled;
                }
                updateLiveDataRegistration(4, modelIsBackEnabled1);
                if (modelIsBackEnabled1 != null) {
                    modelIsBackEnabled1GetValue = (Boolean)modelIsBackEnabled1.getValue();
                }
                // Unboxed only for the navigation icon step, where null becomes false.
                if (((dirtyFlags & 401) != 0)) {
                    modelIsBackEnabledGetValue = ViewDataBinding.safeUnbox(modelIsBackEnabled1GetValue);
                }
            }
            if ((dirtyFlags & 416) != 0) {
                LiveData modelTitle = null;
                if (model != null) {
                    modelTitle = model.title;
                }
                updateLiveDataRegistration(5, modelTitle);
                if (modelTitle != null) {
                    modelTitleGetValue = (String)modelTitle.getValue();
                }
            }
            // Menu items are rebuilt when the theme changes too, because the light-theme flag is
            // handed to each remote icon target.
            if ((dirtyFlags & 450) != 0) {
                LiveData modelMenuItems = null;
                if (model != null) {
                    modelMenuItems = model.menuItems;
                }
                updateLiveDataRegistration(6, modelMenuItems);
                if (modelMenuItems != null) {
                    modelMenuItemsGetValue = (List)modelMenuItems.getValue();
                }
            }
        }
        if ((dirtyFlags & 392) != 0) {
            constraintLayout.setVisibility(CommonBindings.visibleOrGone(modelIsVisibleGetValue));
        }
        if ((dirtyFlags & 388) != 0) {
            ImageBindings.bindImageUri(imageView, modelLogoUrlGetValue, ImageView.ScaleType.CENTER_INSIDE);
        }
        if ((dirtyFlags & 386) != 0) {
            ((Toolbar) root).setBackground(new ColorDrawable(modelTopBarThemeBackgroundColor));
            ((Toolbar) root).setTitleTextColor(modelTopBarThemeTextColor);
            androidx.appcompat.widget.Toolbar toolbar = (Toolbar) root;
            Boolean isLightTheme = modelTopBarThemeIsLightTheme;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            // Dark overflow icon on light bars, white otherwise
            int overflowTint = Intrinsics.areEqual(isLightTheme, Boolean.TRUE) ? -16777216 : -1;
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                DrawableTintHelper.applyTint(overflowIcon, overflowTint);
            }
        }
        if ((dirtyFlags & 385) != 0) {
            androidx.appcompat.widget.Toolbar toolbar = (Toolbar) root;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            // Back, close, open-drawer and close-drawer states each get a spoken label; NoneState,
            // null or any other state passes 0.
            toolbar.setNavigationContentDescription(modelNavigationStateGetValue instanceof BackState ? R.string.browser_back
                    : modelNavigationStateGetValue instanceof CloseState ? R.string.close
                    : modelNavigationStateGetValue instanceof OpenDrawerState ? R.string.open_drawer
                    : modelNavigationStateGetValue instanceof CloseDrawerState ? R.string.close_drawer : 0);
        }
        if ((dirtyFlags & 416) != 0) {
            ((Toolbar) root).setTitle(modelTitleGetValue);
        }
        // The navigation click listener is attached only on full passes.
        if ((dirtyFlags & 256) != 0) {
            ((Toolbar) root).setNavigationOnClickListener(navigationClickListener);
        }
        if ((dirtyFlags & 450) != 0) {
            Toolbar toolbar = (Toolbar) root;
            Boolean isLightTheme = modelTopBarThemeIsLightTheme;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            Intrinsics.checkNotNullParameter(modelMenuItemsGetValue, "menuItemViewModels");
            // The menu is cleared and rebuilt every time; a null item list fails the null check
            // above with an exception.
            toolbar.getMenu().clear();
            boolean lightTheme = isLightTheme != null ? isLightTheme.booleanValue() : false;
            for (MenuItemModel itemModel : (Iterable<MenuItemModel>) modelMenuItemsGetValue) {
                MenuItem item = toolbar.getMenu().add(itemModel.title);
                MenuItemClickWrapper clickWrapper = new MenuItemClickWrapper(itemModel);
                item.setOnMenuItemClickListener(new MenuItemClickListener(clickWrapper));
                // Enum ordinal 0 maps to 2 (MenuItem.SHOW_AS_ACTION_ALWAYS), 1 to 1
                // (SHOW_AS_ACTION_IF_ROOM) and 2 to 0 (SHOW_AS_ACTION_NEVER); any other ordinal
                // throws NoWhenBranchMatchedException.
                int showAsActionOrdinal = itemModel.showAsAction.ordinal();
                int showAsAction;
                if (showAsActionOrdinal != 0) {
                    if (showAsActionOrdinal != 1) {
                        if (showAsActionOrdinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        showAsAction = 0;
                    } else {
                        showAsAction = 1;
                    }
                } else {
                    showAsAction = 2;
                }
                item.setShowAsAction(showAsAction);
                MenuItemModel.IconSource icon = itemModel.icon;
                if (icon.url != null) {
                    // Remote icon: load it at twice the legacy icon height, showing the resource meanwhile
                    int iconSize = toolbar.getResources().getDrawable(R.drawable.menu_user_legacy).getIntrinsicHeight() * 2;
                    // If the legacy icon is 48 px tall, the request is resized to 96 by 96. The
                    // target receives the toolbar, the item and the theme flag.
                    MenuIconTarget target = new MenuIconTarget(toolbar, item, lightTheme);
                    // Stores the target on the toolbar under this tag id; Picasso holds targets
                    // weakly, so this reference keeps the target from being collected before the
                    // image arrives.
                    ListenerUtil.trackListener(toolbar, target, R.id.toolbar_user_menu_picasso_target);
                    RequestCreator request = Picasso.get().load(icon.url);
                    request.resize(iconSize, iconSize);
                    int placeholderResId = icon.drawableRes;
                    request.placeholder(placeholderResId);
                    request.into(target);
                } else {
                    // Without a URL, the resource icon is set directly.
                    item.setIcon(icon.drawableRes);
                }
                // The title doubles as the content description.
                MenuItemCompat.setContentDescription(item, itemModel.title);
            }
        }
        // Back uses the back arrow, Close the close icon and OpenDrawer the menu icon; CloseDrawer
        // matches no branch and keeps the back-arrow default. NoneState or null clears the icon,
        // and any other state throws. This step comes before the tint step below, which tints
        // whatever icon is set here.
        if ((dirtyFlags & 401) != 0) {
            Toolbar toolbar = (Toolbar) root;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            boolean isBack = modelNavigationStateGetValue instanceof BackState;
            Integer navigationIconRes = R.drawable.ic_action_back;
            if (!isBack) {
                if (modelNavigationStateGetValue instanceof CloseState) {
                    navigationIconRes = R.drawable.close_white_24dp;
                } else if (modelNavigationStateGetValue instanceof OpenDrawerState) {
                    navigationIconRes = R.drawable.menu;
                } else if (!(modelNavigationStateGetValue instanceof CloseDrawerState)) {
                    if (!Intrinsics.areEqual(modelNavigationStateGetValue, NoneState.INSTANCE) && modelNavigationStateGetValue != null) {
                        throw new NoWhenBranchMatchedException();
                    }
                    navigationIconRes = null;
                }
            }
            // A false or missing back-enabled value removes the icon whatever the state; for
            // example, BackState with isBackEnabled false shows no icon.
            if (!modelIsBackEnabledGetValue) {
                navigationIconRes = null;
            }
            if (navigationIconRes == null) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(navigationIconRes.intValue());
            }
        }
        // Tints only when back-enabled is exactly TRUE: black on a light theme, otherwise the
        // color filter is cleared so the drawable's own colors show.
        if ((dirtyFlags & 402) != 0) {
            androidx.appcompat.widget.Toolbar toolbar = (Toolbar) root;
            Boolean isLightTheme = modelTopBarThemeIsLightTheme;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            Boolean trueValue = Boolean.TRUE;
            if (Intrinsics.areEqual(modelIsBackEnabled1GetValue, trueValue)) {
                Drawable navigationIcon = toolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    if (Intrinsics.areEqual(isLightTheme, trueValue)) {
                        DrawableTintHelper.applyTint(navigationIcon, -16777216);
                    } else {
                        navigationIcon.clearColorFilter();
                    }
                }
            }
        }
    }

    /**
     * True while any bit is pending, including before the first pass.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id; the value is cast to NavigationViewModel, so another type throws
     * ClassCastException. Bit 128 makes every section re-read from the new model.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        this.model = (NavigationViewModel) variable;
        synchronized(this) {
            dirtyFlags |= 128;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Fires the click event of whatever navigation state is current at click time; a null model,
     * LiveData or state does nothing, and sourceId is not used.
     */
    @Override
    public final void onClick(int sourceId) {
        NavigationViewModel vm = (NavigationViewModel) this.model;
        if ((vm != null)) {
            LiveData navigationState = vm.navigationState;
            if ((navigationState != null)) {
                NavigationState navState = ((NavigationState) navigationState.getValue());
                if ((navState != null)) {
                    navState.clickEvent.fire();
                }
            }
        }
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        // 256 alone is enough because every output mask includes it.
        synchronized (this) {
            dirtyFlags = 256L;
        }
        requestRebind();
    }
}
