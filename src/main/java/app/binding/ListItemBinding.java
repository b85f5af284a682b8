/*
 * Binds a SectionHeaderViewModel to a section header made of a frame, a divider and a label. The
 * theme supplies the frame background, the label colour and the padding. A null title hides the
 * label and shows the divider; any other title does the reverse. Nothing is observed:
 * setVariable() sets 0x1, the constructor and invalidateAll() set 0x2, and either bit makes
 * executeBindings() re-read the model and rewrite every view.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.content.viewmodel.SectionHeaderViewModel;
import app.ui.bindings.CommonBindings;
import kotlin.jvm.internal.Intrinsics;
import theme.NavigationMenuTheme;
import theme.Padding;

import edu.sfsu.m.R;

public final class ListItemBinding extends ViewModelBindingBase
{
    public ListItemBinding(View view) {
        super(null,view,0);
        Object[] r = ViewDataBinding.mapBindings(null, view, 3, null, null);
        this.frame = (FrameLayout)r[0];
        this.frame.setTag(null);
        this.divider = (View)r[1];
        this.divider.setTag(null);
        this.label = (TextView)r[2];
        this.label.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }
    public long mDirtyFlags = -1L;
    public final FrameLayout frame;
    public final View divider;
    public final TextView label;

    @Override
    public final void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final SectionHeaderViewModel viewModel = (SectionHeaderViewModel) this.viewModel;
        // Mask 3 covers both bits, so each pass either rewrites all views or touches none.
        final long changed = mDirtyFlags & 0x3L;

        Padding padding = null;
        String title = null;
        int frameBackgroundColor = 0;
        boolean hasTitle;
        boolean noTitle;
        int startPadding;
        int bottomPadding;
        int endPadding;
        int textColor;
        int topPadding;

        if (changed != 0x0L) {
            NavigationMenuTheme theme;
            if (viewModel != null) {
                theme = viewModel.theme;
                title = viewModel.title;
            } else {
                theme = null;
                title = null;
            }
            int headerBackgroundColor;
            if (theme != null) {
                padding = theme.headingPadding;
                headerBackgroundColor = theme.headingBackgroundColor;
                textColor = theme.headingTextColor;
            } else {
                textColor = 0;
                headerBackgroundColor = 0;
            }
            // hasTitle and noTitle are always opposites, and each one drives the visibility of one
            // view through visibleOrGone.
            hasTitle = true;
            noTitle = title == null;
            if (title == null) {
                hasTitle = false;
            }
            // Example: theme padding with top 8 gives topPadding 24, used both for the label's top
            // padding and as the divider's minimum height. With no theme or no padding, every
            // padding is 0.
            int top = 0;
            if (padding != null) {
                endPadding = padding.end;
                startPadding = padding.start;
                top = padding.top;
                bottomPadding = padding.bottom;
            } else {
                endPadding = 0;
                startPadding = 0;
                bottomPadding = 0;
            }
            // The tripled top padding is also the divider's minimum height
            topPadding = top * 3;
            frameBackgroundColor = headerBackgroundColor;
        } else {
            // Reached only when neither bit is set. These values are never applied, because the
            // block below checks the same mask.
            topPadding = 0;
            textColor = 0;
            endPadding = 0;
            hasTitle = false;
            noTitle = false;
            startPadding = 0;
            bottomPadding = 0;
        }
        if (changed != 0x0L) {
            this.frame.setBackground(new ColorDrawable(frameBackgroundColor));
            this.divider.setVisibility(CommonBindings.visibleOrGone(noTitle));
            View view = this.divider;
            Intrinsics.checkNotNullParameter(view, "view");
            view.setMinimumHeight(topPadding);
            // An empty title is not null, so it still shows the label, with no text, and hides the
            // divider.
            TextViewBindingAdapter.setText(this.label, title);
            this.label.setTextColor(textColor);
            ViewBindingAdapter.setPaddingTop(this.label, topPadding);
            ViewBindingAdapter.setPaddingEnd(this.label, endPadding);
            ViewBindingAdapter.setPaddingBottom(this.label, bottomPadding);
            ViewBindingAdapter.setPaddingStart(this.label, startPadding);
            this.label.setVisibility(CommonBindings.visibleOrGone(hasTitle));
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Nothing is observed, so changes to title or theme show only after setVariable() is called again.
     */
    @Override
    public final boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    @Override
    public final boolean setVariable(final int variableId, final Object o) {
        // The cast fails for other types. A null model clears the title and theme on the next
        // pass, which shows the divider with zero padding over a transparent frame.
        viewModel = (SectionHeaderViewModel) o;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
