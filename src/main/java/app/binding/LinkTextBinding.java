/*
 * Binds a NavigationFooterViewModel to a single TextView that shows the footer text in theme
 * colours and acts as a link when the model says it has one. Nothing is observed. setVariable()
 * sets 0x1, the constructor and invalidateAll() set 0x2, and either bit makes executeBindings()
 * copy the model's current fields to the view. A click builds a RenviTroImpl from the footer's
 * site URL and the three RenviTroCreator functions, then passes it to the model's onItemSelected
 * callback.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.content.viewmodel.FooterTheme;
import app.content.viewmodel.NavigationFooterViewModel;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.binding.callback.OnClickListener;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import edu.sfsu.m.R;

public final class LinkTextBinding extends SingleViewBindingBase implements OnClickListener.Listener
{
    public LinkTextBinding(View view)
    {
        // mapBindings returns one view, the root TextView, which the base class keeps as root.
        super(view, (TextView) ViewDataBinding.mapBindings(null, view, 1, null, null)[0]);
        ((TextView) root).setTag(null);
        view.setTag(R.id.dataBinding, this);
        clickListener = new OnClickListener(this,1);
        synchronized (this)
        {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Bits: 0x1 a new view model, 0x2 the first pass or invalidateAll().
     */
    public long mDirtyFlags = -1L;
    public final OnClickListener clickListener;

    @Override
    public final void executeBindings()
    {
        long mDirtyFlags;
        synchronized (this)
        {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final NavigationFooterViewModel viewModel = (NavigationFooterViewModel) this.viewModel;

        boolean hasLink = false;
        int bgColor = 0;
        int textColor = 0;
        Spanned text = null;
        boolean b5;
        FooterTheme footerTheme = null;
        // Fields are read straight from the model, not observed. Later changes to text, colours or
        // hasLink show only after setVariable() is called again.
        if ((mDirtyFlags & 3) != 0L)
        {
            if (viewModel != null)
            {
                final Spanned text2 = viewModel.text;
                final FooterTheme theme = viewModel.theme;
                textColor = viewModel.textColor;
                b5 = viewModel.hasLink;
                footerTheme = theme;
                text = text2;
            }
            else
            {
                b5 = false;
                footerTheme = null;
            }

            // Without a theme the background stays 0, which ColorDrawable draws as transparent.
            // textColor is 0 only when there is no model, since it comes from the model rather
            // than the theme.
            if (footerTheme != null)
            {
                bgColor = footerTheme.backgroundColor;
            }
            hasLink = b5;
        }
        if ((mDirtyFlags & 3) != 0L)
        {
            ((TextView) root).setBackground(new ColorDrawable(bgColor));
            ((TextView) root).setTextColor(textColor);
            TextViewBindingAdapter.setText((TextView) root, text);
            View root = this.root;
            // setOnClickListener makes a view clickable, so setClickable(hasLink) has to come
            // after it. That order is what lets hasLink false turn taps off even though the
            // listener stays attached.
            root.setOnClickListener(clickListener);
            root.setClickable(hasLink);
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

    @Override
    public final void onClick(final int n) {
        try {
            final NavigationFooterViewModel viewModel = (NavigationFooterViewModel) this.viewModel;
            final boolean b = viewModel != null;
            if (b) {
                // The site URL is read when the view is tapped, not at bind time. A null URL makes
                // the click do nothing.
                final String value = viewModel.footerData.getSiteUrl();
                if (value != null) {
                    final Function0 appUrl = RenviTroCreator.getAppUrl;
                    // Both getAppUrl and getBaseUrl must be set before a click, or this Exception
                    // reaches the caller through rethrow. A null getApplicationId fails separately
                    // below.
                    if (appUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    if (appUrl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                        throw null;
                    }
                    final Function0 baseUrl = RenviTroCreator.getBaseUrl;
                    if (baseUrl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                        throw null;
                    }
                    final Function0 applicationId = RenviTroCreator.getApplicationId;
                    if (applicationId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                        throw null;
                    }
                    // The same three RenviTroCreator functions are passed on every click, so they
                    // must still be set when the footer is tapped.
                    final RenviTroImpl accept = new RenviTroImpl(value, appUrl, baseUrl, applicationId);
                    viewModel.onItemSelected.invoke(accept);
                }
            }

        }
        catch (Throwable e)
        {
            // The original Throwable goes up unchanged, so callers see the same exception type
            // that was thrown, not a wrapper.
            throw rethrow(e);
        }
    }

    /**
     * No slot is registered, so there is never a field change to report.
     */
    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    @Override
    public final boolean setVariable(final int variableId, final Object o) {
        // The cast fails for any object that is not a NavigationFooterViewModel. A null model
        // gives null text, a transparent background, text colour 0 and a non-clickable view on the
        // next pass.
        viewModel = (NavigationFooterViewModel) o;
        synchronized (this) {
            mDirtyFlags |= 1L;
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
