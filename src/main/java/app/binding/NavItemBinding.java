/*
 * Binds a MenuLinkViewModel to a clickable menu row: an outer container with a theme background,
 * an optional icon, a detail line and a subtitle. executeBindings() reads the model only when 0x1
 * or 0x2 is set. It resolves the icon URL through RenviTroCreator into an absolute URL, and
 * whether that URL exists decides both the icon's visibility and which of two theme Padding values
 * the inner container gets. A click passes the value of the model's lazyUrl to its onClick
 * callback. Nothing is observed, so later model changes show only after setVariable() or
 * invalidateAll().
 */
package app.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.content.viewmodel.MenuLinkViewModel;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.ImageBindings;
import app.binding.callback.OnClickListener;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import theme.NavigationMenuTheme;
import theme.Padding;

import edu.sfsu.m.R;

/**
 * Binds a MenuLinkViewModel to a row of icon, detail text and subtitle. Stored bits: 0x1 a new
 * view model, 0x2 the first pass. Bits 0x4 to 0x200 exist only inside executeBindings().
 */
public final class NavItemBinding extends ThreeViewBindingBase implements OnClickListener.Listener
{
    public NavItemBinding(View view)
    {
        // Maps the five views once and hands the array to the private constructor, because the
        // base class needs three of them in the super call, which must come first.
        this(view, ViewDataBinding.mapBindings(null, view, 5, null, null));
    }

    // Receives the bindings mapped once so they can be handed to the base constructor
    private NavItemBinding(View view, Object[] r)
    {
        // Index 2 is the inner container, 4 the title view and 3 the subtitle view given to the
        // base class. Index 0 is the clickable outer row and 1 the icon.
        super(view,(LinearLayout) r[2],(TextView) r[4],(TextView) r[3]);
        container2 = (LinearLayout)r[0];
        container2.setTag(null);
        iconView = (ImageView)r[1];
        iconView.setTag(null);
        ((LinearLayout)this.container).setTag(null);
        ((TextView)this.titleView).setTag(null);
        ((TextView)this.subtitleView).setTag(null);
        view.setTag(R.id.dataBinding, this);
        // 1 is the only id used, and onClick() does not check it.
        clickListener = new OnClickListener(this,1);
        synchronized (this)
        {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    public long mDirtyFlags = -1L;
    public final OnClickListener clickListener;
    public final LinearLayout container2;
    public final ImageView iconView;

    /**
     * lazyUrl is read at tap time. With no model, or when its value is null, the click does
     * nothing.
     */
    @Override
    public final void onClick(final int n) {
        final MenuLinkViewModel viewModel = (MenuLinkViewModel) this.viewModel;
        final boolean b = viewModel != null;
        if (b)
        {
            final MutableRenviTro renviTro = (MutableRenviTro) viewModel.lazyUrl.getValue();
            if (renviTro != null)
            {
                viewModel.onClick.invoke(renviTro);
            }
        }
    }

    @Override
    public final void executeBindings()
    {
        // Any Throwable, including the checked Exception below, leaves executeBindings()
        // unchanged through rethrow.
        try {
            long mDirtyFlags;
            synchronized (this)
            {
                mDirtyFlags = this.mDirtyFlags;
                this.mDirtyFlags = 0L;
            }
            final MenuLinkViewModel viewModel = (MenuLinkViewModel) this.viewModel;
            // Mask 3 covers both stored bits, so the model is read only after setVariable(), the
            // constructor or invalidateAll().
            final long changed = mDirtyFlags & 0x3L;

            boolean hasDetail;
            String fullUrl;
            NavigationMenuTheme navigationMenuTheme;
            String subtitle;
            String detail;
            boolean hasIcon;
            ColorStateList linkColors;
            int detailTextColor;
            float subtitleTextSize;
            int backgroundColor;
            float detailTextSize;
            String title;
            if (changed != 0x0L)
            {
                hasDetail = true;
                if (viewModel != null)
                {
                    // A non-null icon URL needs RenviTroCreator set up, or one of the throws below
                    // ends the pass before any view is touched. The dirty bits were already
                    // cleared above, so such a pass leaves nothing pending.
                    final String url = viewModel.menuLink.getIconUrl();
                    if (url != null)
                    {
                        final Function0 appUrl = RenviTroCreator.getAppUrl;
                        if (!(appUrl != null && RenviTroCreator.getBaseUrl != null))
                        {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        if (appUrl == null)
                        {
                            Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                            throw null;
                        }
                        final Function0 baseUrl = RenviTroCreator.getBaseUrl;
                        if (baseUrl == null)
                        {
                            Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                            throw null;
                        }
                        final Function0 applicationId = RenviTroCreator.getApplicationId;
                        if (applicationId == null)
                        {
                            Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                            throw null;
                        }
                        fullUrl = new RenviTroImpl(url, appUrl, baseUrl, applicationId).getAbsoluteUrl();
                    }
                    else
                    {
                        fullUrl = null;
                    }
                    title = viewModel.title;
                    navigationMenuTheme = viewModel.theme;
                    subtitle = viewModel.subtitle;
                    detail = viewModel.detail;
                }
                else
                {
                    detail = null;
                    fullUrl = null;
                    title = null;
                    navigationMenuTheme = null;
                    subtitle = null;
                }
                // The icon shows only when menuLink.iconUrl is non-null, and the built URL is also its
                // image source.
                hasIcon = fullUrl != null;
                // Without a theme, the resolved R.color defaults are passed to linkColors in place
                // of the theme's link colours.
                linkColors = CommonBindings.linkColors(navigationMenuTheme != null ? navigationMenuTheme.linkColor : this.container2.getContext().getResources().getColor(R.color.defaultNavmenuLinkColor),
                        navigationMenuTheme != null ? navigationMenuTheme.linkSelectedColor : this.container2.getContext().getResources().getColor(R.color.defaultNavmenuLinkSelectedColor));
                if (detail == null)
                {
                    hasDetail = false;
                }
                if (changed != 0x0L)
                {
                    if (hasIcon)
                    {
                        // With an icon these bits select the icon-visible padding sides (0x8
                        // bottom, 0x20 start, 0x80 end, 0x200 top); otherwise they select the
                        // no-icon sides (0x4 bottom, 0x10 start, 0x40 end, 0x100 top).
                        mDirtyFlags = mDirtyFlags | 0x8L | 0x20L | 0x80L | 0x200L;
                    }
                    else
                    {
                        mDirtyFlags = mDirtyFlags | 0x4L | 0x10L | 0x40L | 0x100L;
                    }
                }
                if (navigationMenuTheme != null)
                {
                    detailTextColor = navigationMenuTheme.linkSecondaryColor;
                    subtitleTextSize = navigationMenuTheme.linkTextSize;
                    backgroundColor = navigationMenuTheme.linkBackgroundColor;
                    detailTextSize = navigationMenuTheme.linkSecondaryTextSize;
                }
                else
                {
                    detailTextSize = 0.0F;
                    subtitleTextSize = 0.0F;
                    detailTextColor = 0;
                    backgroundColor = 0;
                }
            }
            else
            {
                detailTextSize = 0.0F;
                subtitleTextSize = 0.0F;
                detail = null;
                fullUrl = null;
                title = null;
                linkColors = null;
                navigationMenuTheme = null;
                detailTextColor = 0;
                backgroundColor = 0;
                subtitle = null;
                hasIcon = false;
                hasDetail = false;
            }

            int noIconTop;
            int noIconStart;
            int noIconEnd;
            int noIconBottom;
            // 0x154 is 0x4|0x10|0x40|0x100, so this block runs only when there is no icon. Each
            // side is read only if its own bit is set and is 0 otherwise.
            if ((mDirtyFlags & 0x154L) != 0L) {
                Padding padding;
                if (navigationMenuTheme != null) {
                    padding = navigationMenuTheme.linkContainerPaddingIfIconNotVisible;
                }
                else {
                    padding = null;
                }
                if ((mDirtyFlags & 0x4L) != 0L && padding != null) {
                    noIconBottom = padding.bottom;
                }
                else {
                    noIconBottom = 0;
                }
                if ((mDirtyFlags & 0x40L) != 0L && padding != null) {
                    noIconEnd = padding.end;
                }
                else {
                    noIconEnd = 0;
                }
                if ((mDirtyFlags & 0x100L) != 0L && padding != null) {
                    noIconTop = padding.top;
                }
                else {
                    noIconTop = 0;
                }
                if ((mDirtyFlags & 0x10L) != 0L && padding != null) {
                    noIconStart = padding.start;
                }
                else {
                    noIconStart = 0;
                }
            }
            else {
                noIconStart = 0;
                noIconTop = 0;
                noIconEnd = 0;
                noIconBottom = 0;
            }

            int iconStart;
            int iconEnd;
            int iconTop;
            int iconBottom;
            // 0x2a8 is 0x8|0x20|0x80|0x200, the icon-visible sides, set only when hasIcon is true.
            if ((mDirtyFlags & 0x2a8L) != 0x0L) {
                Padding padding2;
                if (navigationMenuTheme != null) {
                    padding2 = navigationMenuTheme.linkContainerPaddingIfIconVisible;
                }
                else {
                    padding2 = null;
                }
                if ((mDirtyFlags & 0x20L) != 0x0L && padding2 != null) {
                    iconStart = padding2.start;
                }
                else {
                    iconStart = 0;
                }
                if ((mDirtyFlags & 0x8L) != 0x0L && padding2 != null) {
                    iconBottom = padding2.bottom;
                }
                else {
                    iconBottom = 0;
                }
                if ((mDirtyFlags & 0x200L) != 0x0L && padding2 != null) {
                    iconTop = padding2.top;
                }
                else {
                    iconTop = 0;
                }
                iconEnd = (mDirtyFlags & 0x80L) != 0x0L && padding2 != null ? padding2.end : 0;
            }
            else {
                iconEnd = 0;
                iconBottom = 0;
                iconStart = 0;
                iconTop = 0;
            }

            final long bindChanged = mDirtyFlags & 0x3L;
            int start;
            // The no-icon variables become the final values, and an icon overwrites them with the
            // icon sides. Example: with an icon and linkContainerPaddingIfIconVisible.top 12,
            // noIconTop becomes 12; without an icon it keeps
            // linkContainerPaddingIfIconNotVisible.top. With no theme, both paddings are null and
            // all four sides are 0.
            if (bindChanged != 0x0L) {
                if (hasIcon) {
                    noIconBottom = iconBottom;
                }
                start = hasIcon ? iconStart : noIconStart;
                if (hasIcon) {
                    noIconEnd = iconEnd;
                }
                if (hasIcon) {
                    noIconTop = iconTop;
                }
            }
            else {
                noIconBottom = 0;
                noIconEnd = 0;
                start = 0;
                noIconTop = 0;
            }

            // The row listener is attached only on the first pass or after invalidateAll(). A new
            // model needs no new listener, because onClick() reads the model when tapped.
            if ((mDirtyFlags & 0x2L) != 0x0L) {
                this.container2.setOnClickListener(this.clickListener);
            }

            if (bindChanged != 0x0L) {
                this.container2.setBackground(new ColorDrawable(backgroundColor));
                this.iconView.setVisibility(CommonBindings.visibleOrGone(hasIcon));
                ImageBindings.bindImageUri(this.iconView, fullUrl, null);
                ViewBindingAdapter.setPaddingTop((LinearLayout)this.container, noIconTop);
                ViewBindingAdapter.setPaddingEnd((LinearLayout)this.container, noIconEnd);
                ViewBindingAdapter.setPaddingBottom((LinearLayout)this.container, noIconBottom);
                ViewBindingAdapter.setPaddingStart((LinearLayout)this.container, start);
                // titleView shows the model's detail in the secondary colour and size and is
                // hidden when detail is null. The model's title is used only as the icon's content
                // description.
                TextViewBindingAdapter.setText((TextView)this.titleView, detail);
                ((TextView)this.titleView).setTextColor(detailTextColor);
                ((TextView)this.titleView).setVisibility(CommonBindings.visibleOrGone(hasDetail));
                ((TextView)this.titleView).setTextSize(0, detailTextSize);
                TextViewBindingAdapter.setText((TextView)this.subtitleView, subtitle);
                ((TextView)this.subtitleView).setTextColor(linkColors);
                ((TextView)this.subtitleView).setTextSize(0, subtitleTextSize);
                // The content description is set only when ViewDataBinding.getBuildSdkInt() is at
                // least 4.
                if (ViewDataBinding.getBuildSdkInt() >= 4)
                {
                    this.iconView.setContentDescription(title);
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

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
     * Nothing is observed here, so model changes reach the views only through setVariable().
     */
    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2)
    {
        return false;
    }

    @Override
    public final boolean setVariable(final int variableId, final Object o)
    {
        // The cast fails for other types. A null model gives no icon, a hidden detail line, zero
        // sizes and padding, and the default link colours on the next pass.
        viewModel = (MenuLinkViewModel) o;
        synchronized (this)
        {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll()
    {
        synchronized (this)
        {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
