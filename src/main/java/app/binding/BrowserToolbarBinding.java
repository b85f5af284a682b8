/*
 * Binds an InternalBrowserControlViewModel to a toolbar of four image buttons: back, forward, open
 * externally and refresh. Four LiveData sources on the model (canGoForward, canGoBack, isLoading
 * and the theme held in lifecycleScope) are registered in slots 0 to 3. When one of them changes,
 * onFieldChange() sets that source's dirty bit, and the next executeBindings() re-reads only the
 * sources whose bits are set and pushes their values into the views. Clicks reach onClick()
 * through OnClickListener ids 1 to 4, which emits the matching BrowserControlAction on the model's
 * events. All dirty bits live in mDirtyFlags and are read and written under the binding's own
 * lock.
 */
package app.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.content.viewmodel.InternalBrowserControlViewModel;
import app.ui.bindings.CommonBindings;
import app.binding.callback.OnClickListener;
import theme.InternalBrowserControlTheme;

import edu.sfsu.m.R;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class BrowserToolbarBinding extends ViewModelBindingBase implements OnClickListener.Listener
{
    /**
     * Dirty bits: 0x1 canGoForward, 0x2 canGoBack, 0x4 isLoading, 0x8 theme, 0x10 a new view
     * model, 0x20 the first pass or invalidateAll(). The -1 initializer is overwritten with 0x20
     * in the constructor.
     */
    public long mDirtyFlags = -1L;
    /**
     * Root LinearLayout whose background takes the theme's backgroundColor.
     */
    public final LinearLayout container;

    public BrowserToolbarBinding(View view)
    {
        // The 4 matches the four slots, 0 to 3, that executeBindings() passes to
        // updateLiveDataRegistration and that onFieldChange() maps back to dirty bits.
        super(null, view, 4);
        // Index 0 is the root container and 1 to 4 are the back, forward, external and refresh
        // buttons. Each view's tag is cleared right after it is read.
        final Object[] r = ViewDataBinding.mapBindings(null, view, 5, null, null);

        container = (LinearLayout) r[0];
        container.setTag(null);
        backButton = (ImageButton) r[1];
        backButton.setTag(null);
        forwardButton = (ImageButton) r[2];
        forwardButton.setTag(null);
        externalButton = (ImageButton) r[3];
        externalButton.setTag(null);
        refreshButton = (ImageButton) r[4];
        refreshButton.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding so it can be found again
        // from the view.
        view.setTag(R.id.dataBinding, this);
        // Each listener carries the id that onClick() switches on: 1 back, 2 forward, 3 external,
        // 4 refresh. The order of creation here has no effect.
        refreshListener = new OnClickListener(this,4);
        forwardListener = new OnClickListener(this,2);
        externalListener = new OnClickListener(this,3);
        backListener = new OnClickListener(this,1);
        synchronized (this)
        {
            // Only 0x20 is set here. Every block in executeBindings() still runs on the first pass,
            // because each of its masks includes 0x20.
            mDirtyFlags = 32L;
        }
        // Schedules the first pass. Click listeners are attached only in a pass where 0x20 is set,
        // which means this one or one after invalidateAll().
        requestRebind();
    }

    public final ImageButton backButton;
    public final OnClickListener backListener;
    public final ImageButton externalButton;
    public final OnClickListener externalListener;
    public final ImageButton forwardButton;
    public final OnClickListener forwardListener;
    public final ImageButton refreshButton;
    public final OnClickListener refreshListener;
    
    /**
     * The view model is read at click time, so a model swapped in through setVariable() receives
     * later clicks without the listeners being rebound. With no model set a click does nothing,
     * and ids outside 1 to 4 match no case and are ignored.
     */
    @Override
    public final void onClick(final int n) 
    {
        boolean b = true;
        switch (n)
        {
            case 1:
            {
                final InternalBrowserControlViewModel viewModel = (InternalBrowserControlViewModel) this.viewModel;
                // b is always true here, so the test is a plain null check on the model.
                if ((viewModel != null ? b : false))
                {
                    viewModel.events.tryEmit(InternalBrowserControlViewModel.BrowserControlAction.GO_BACK);
                    break;
                }
                break;
            }
            case 2:
            {
                final InternalBrowserControlViewModel viewModel = (InternalBrowserControlViewModel) this.viewModel;
                if ((viewModel != null ? b : false))
                {
                    viewModel.events.tryEmit(InternalBrowserControlViewModel.BrowserControlAction.GO_FORWARD);
                    break;
                }
                break;
            }
            case 3:
            {
                final InternalBrowserControlViewModel viewModel = (InternalBrowserControlViewModel) this.viewModel;
                if ((viewModel != null ? b : false))
                {
                    viewModel.events.tryEmit(InternalBrowserControlViewModel.BrowserControlAction.OPEN_IN_EXTERNAL_BROWSER);
                    break;
                }
                break;
            }
            case 4:
            {
                final InternalBrowserControlViewModel viewModel = (InternalBrowserControlViewModel) this.viewModel;
                if ((viewModel != null ? b : false))
                {
                    viewModel.events.tryEmit(InternalBrowserControlViewModel.BrowserControlAction.REFRESH);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void executeBindings()
    {
        long mDirtyFlags;
        // The bits are copied and cleared under the lock and the pass then works only from the
        // copy. A change that lands during the pass therefore sets fresh bits for the next pass
        // instead of being lost.
        synchronized (this)
        {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once per pass. If it is null, every source below is treated as absent and values
        // fall back to false or 0.
        final InternalBrowserControlViewModel viewModel = (InternalBrowserControlViewModel) this.viewModel;

        boolean canGoForward = false;
        boolean canGoBack = false;
        boolean isDark = false;
        boolean isLoading = false;
        int backButtonTint = 0;
        int forwardButtonTint = 0;
        int externalButtonTint = 0;
        int refreshButtonTint = 0;
        int background = 0;

        if ((mDirtyFlags & 0x3fL) != 0)
        {
            // Mask 0x31 matches a forward change (0x1), a new model (0x10) or a full pass (0x20).
            // The other three masks follow the same pattern with their own bit.
            if ((mDirtyFlags & 0x31L) != 0)
            {
                LiveData canGoForward2;
                if (viewModel != null)
                {
                    canGoForward2 = viewModel.canGoForward;
                }
                else
                {
                    canGoForward2 = null;
                }
                // Re-registers slot 0 on the current source, so the LiveData of a replaced model
                // stops reaching onFieldChange(). A null source leaves the slot with no observer.
                updateLiveDataRegistration(0, canGoForward2);
                final Boolean b = canGoForward2 != null ? (Boolean) canGoForward2.getValue() : null;
                // safeUnbox turns a missing value into false, so the forward button stays disabled
                // until the LiveData holds true.
                canGoForward = ViewDataBinding.safeUnbox(b);
            }
            if ((mDirtyFlags & 0x32L) != 0)
            {
                LiveData canGoBack2;
                if (viewModel != null)
                {
                    canGoBack2 = viewModel.canGoBack;
                }
                else
                {
                    canGoBack2 = null;
                }
                updateLiveDataRegistration(1, canGoBack2);
                final Boolean b2 = canGoBack2 != null ? (Boolean) canGoBack2.getValue() : null;
                canGoBack = ViewDataBinding.safeUnbox(b2);
            }
            // Example: a change to isLoading alone sets 0x4. Mask 0x34 matches it while 0x31, 0x32
            // and 0x38 do not, so this pass updates only the refresh button's enabled state and
            // leaves tints and background as they were.
            if ((mDirtyFlags & 0x34L) != 0)
            {
                LiveData isLoading2;
                if (viewModel != null)
                {
                    isLoading2 = viewModel.isLoading;
                }
                else
                {
                    isLoading2 = null;
                }
                updateLiveDataRegistration(2, isLoading2);
                final Boolean b3 = isLoading2 != null ? (Boolean) isLoading2.getValue() : null;
                isLoading = ViewDataBinding.safeUnbox(b3);
            }
            // The theme source is the LiveData in the model's lifecycleScope field, registered in
            // slot 3.
            if ((mDirtyFlags & 0x38L) != 0)
            {
                LiveData lifecycleScope;
                if (viewModel != null)
                {
                    lifecycleScope = viewModel.lifecycleScope;
                }
                else
                {
                    lifecycleScope = null;
                }
                updateLiveDataRegistration(3, lifecycleScope);

                InternalBrowserControlTheme navBarStyle;
                if (lifecycleScope != null)
                {
                    // The value is cast to InternalBrowserControlTheme, so any other value type
                    // fails here.
                    navBarStyle = (InternalBrowserControlTheme) lifecycleScope.getValue();
                }
                else
                {
                    navBarStyle = null;
                }

                // With no theme, all four tints and the background stay 0.
                if (navBarStyle != null)
                {
                    backButtonTint = navBarStyle.backButtonColor;
                    externalButtonTint = navBarStyle.externalButtonColor;
                    background = navBarStyle.backgroundColor;
                    forwardButtonTint = navBarStyle.forwardButtonColor;
                    refreshButtonTint = navBarStyle.refreshButtonColor;
                }
                String value = null;
                // Lower-casing with Locale.ENGLISH makes the match case-insensitive and
                // independent of the device locale, so "Dark" or "DARK" sets isDark. A null theme
                // or iconStyle leaves value null, and Intrinsics.areEqual then gives false.
                if (navBarStyle != null)
                {
                    final String style = navBarStyle.iconStyle;
                    if (style != null)
                    {
                        final Locale english = Locale.ENGLISH;
                        Intrinsics.checkNotNullExpressionValue(english, "ENGLISH");
                        value = style.toLowerCase(english);
                        Intrinsics.checkNotNullExpressionValue(value, "this as java.lang.String).toLowerCase(locale)");
                    }
                }
                isDark = Intrinsics.areEqual(value, "dark");
            }
        }
        // Uses the same mask that computed the theme values, so the zero defaults are never pushed
        // to the views for an unrelated change such as isLoading.
        if ((mDirtyFlags & 0x38L) != 0L)
        {
            // A background of 0 gives a fully transparent ColorDrawable.
            container.setBackground(new ColorDrawable(background));
            CommonBindings.setToolbarButtonTint(backButton, isDark);
            CommonBindings.setToolbarButtonTint(forwardButton, isDark);
            CommonBindings.setToolbarButtonTint(externalButton, isDark);
            CommonBindings.setToolbarButtonTint(refreshButton, isDark);
            // Tints are applied only when ViewDataBinding.getBuildSdkInt() is at least 21.
            // Otherwise the buttons keep whatever tint they already had.
            if (ViewDataBinding.getBuildSdkInt() >= 21)
            {
                backButton.setImageTintList(ColorStateList.valueOf(backButtonTint));
                forwardButton.setImageTintList(ColorStateList.valueOf(forwardButtonTint));
                externalButton.setImageTintList(ColorStateList.valueOf(externalButtonTint));
                refreshButton.setImageTintList(ColorStateList.valueOf(refreshButtonTint));
            }
        }
        // A new view model (0x10) does not re-attach the listeners. It does not need to, because
        // onClick() looks up the model when tapped.
        if ((mDirtyFlags & 0x20L) != 0L) {
            backButton.setOnClickListener(backListener);
            forwardButton.setOnClickListener(forwardListener);
            externalButton.setOnClickListener(externalListener);
            refreshButton.setOnClickListener(refreshListener);
        }
        // Each enabled state follows its own mask, so a change in one source leaves the other
        // buttons untouched.
        if ((mDirtyFlags & 0x32L) != 0x0L) {
            CommonBindings.setEnabled(backButton, canGoBack);
        }
        if ((mDirtyFlags & 0x31L) != 0x0L) {
            CommonBindings.setEnabled(forwardButton, canGoForward);
        }
        if ((mDirtyFlags & 0x34L) != 0x0L) {
            // The refresh button is enabled while isLoading is false, through the same setEnabled
            // call used for back and forward.
            CommonBindings.setEnabled(refreshButton, !isLoading);
        }
    }

    /**
     * Returns true while any dirty bit, including those set by onFieldChange() or setVariable(),
     * is still waiting for executeBindings().
     */
    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            if (mDirtyFlags != 0L)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * n is the slot given to updateLiveDataRegistration and selects the bit: 0 sets 0x1, 1 sets
     * 0x2, 2 sets 0x4 and 3 sets 0x8. Only field id 0 counts; any other n2, or an unknown slot,
     * returns false. A true result makes the data-binding base class request a rebind, and the bit
     * then limits executeBindings() to that one source.
     */
    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2)
    {
        boolean b = false;
        switch (n)
        {
            default:
            {
                return false;
            }
            case 3:
            {
                final LiveData liveData = (LiveData) o;
                if (n2 == 0)
                {
                    synchronized (this)
                    {
                        mDirtyFlags |= 0x8L;
                        b = true;
                        return b;
                    }
                }
                else
                {
                    return b;
                }
            }
            case 2:
            {
                final MutableLiveData liveData3 = (MutableLiveData) o;
                if (n2 == 0)
                {
                    synchronized (this)
                    {
                        mDirtyFlags |= 0x4L;
                        b = true;
                        return b;
                    }
                }
                else
                {
                    return b;
                }
            }
            case 1:
            {
                final MutableLiveData liveData2 = (MutableLiveData) o;
                if (n2 == 0)
                {
                    synchronized (this)
                    {
                        mDirtyFlags |= 0x2L;
                        b = true;
                        return b;
                    }
                }
                else
                {
                    return b;
                }
            }
            case 0:
            {
                final MutableLiveData liveData1 = (MutableLiveData) o;
                if (n2 == 0)
                {
                    synchronized (this)
                    {
                        mDirtyFlags |= 0x1L;
                        b = true;
                        return b;
                    }
                }
                else
                {
                    return b;
                }
            }
        }
    }

    /**
     * Any other object type fails the cast. Setting 0x10 makes the next executeBindings() re-read
     * all four sources from the new model, and the method always returns true.
     */
    @Override
    public final boolean setVariable(final int variableId, final Object o)
    {
        viewModel = (InternalBrowserControlViewModel) o;
        synchronized (this)
        {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll()
    {
        synchronized (this)
        {
            mDirtyFlags = 32L;
        }
        requestRebind();
    }
}
