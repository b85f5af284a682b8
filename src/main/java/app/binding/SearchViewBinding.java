/*
 * Binds a SectionHeadingViewModel to a single SearchView that is also the binding's root. Nothing
 * is observed: the theme and hint are plain fields, read when the model is set (bit 1) or on a
 * full rebind (bit 2). These values are pushed into the SearchView's background, hint and icon
 * tints and into its inner query text field. The query listener holder, which reports back through
 * SearchCallbacks, is wrapped and attached only on a full rebind.
 */
package app.binding;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.SectionHeadingViewModel;
import app.ui.bindings.SearchQueryListener;
import app.util.SearchViewTintKtKt;
import edu.sfsu.m.R;
import listeners.SearchListenerHolder;
import theme.NavigationMenuTheme;

public final class SearchViewBinding extends ViewGroupBinding implements SearchListenerHolder.SearchCallbacks {
    /**
     * Bit 1 marks a new model; bit 2 marks a full rebind from the constructor or invalidateAll.
     */
    public long dirtyFlags;
    public final SearchListenerHolder queryListener;

    public SearchViewBinding(View view) {
        // Zero observer slots, since onFieldChange never reports a change; the one-element binding
        // array holds the root SearchView.
        super(view, 0, (SearchView) ViewDataBinding.mapBindings(null, view, 1, null, null)[0]);
        this.dirtyFlags = -1L;
        ((SearchView) this.root).setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.queryListener = new SearchListenerHolder(this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        String hint;
        int iconColor;
        float textSize;
        SearchQueryListener searchQueryListener;
        int hintTextColor;
        int textColor;
        int backgroundColor;
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SectionHeadingViewModel sectionHeadingViewModel = (SectionHeadingViewModel) this.model;
        float appliedTextSize = 0.0f;
        if ((flags & 3) != 0) {
            NavigationMenuTheme navigationMenuTheme;
            if (sectionHeadingViewModel != null) {
                navigationMenuTheme = sectionHeadingViewModel.theme;
                hint = sectionHeadingViewModel.hint;
            } else {
                navigationMenuTheme = null;
                hint = null;
            }
            // With no model or no theme, every color and the text size fall back to 0 and the hint
            // to null.
            if (navigationMenuTheme != null) {
                textSize = navigationMenuTheme.linkTextSize;
                // The hint text uses the theme's footerTextColor and the typed text uses its
                // headingTextColor.
                hintTextColor = navigationMenuTheme.footerTextColor;
                iconColor = navigationMenuTheme.linkColor;
                textColor = navigationMenuTheme.headingTextColor;
                backgroundColor = navigationMenuTheme.linkBackgroundColor;
            } else {
                iconColor = 0;
                textSize = 0.0f;
                hintTextColor = 0;
                textColor = 0;
                backgroundColor = 0;
            }
        } else {
            hint = null;
            iconColor = 0;
            textSize = 0.0f;
            hintTextColor = 0;
            textColor = 0;
            backgroundColor = 0;
        }
        if ((flags & 3) != 0) {
            ((SearchView) this.root).setBackground(new ColorDrawable(backgroundColor));
            ((SearchView) this.root).setQueryHint(hint);
            SearchView searchView = (SearchView) this.root;
            // The search and close icons both take linkColor; the close button's drawable is
            // multiplied by that color.
            SearchViewTintKtKt.tintSearchIcon(searchView, iconColor);
            View closeButtonView = searchView.findViewById(R.id.search_close_btn);
            ((ImageView) closeButtonView).getDrawable().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
            SearchView querySearchView = (SearchView) this.root;
            Integer textColorValue = Integer.valueOf(textColor);
            Float textSizeValue = Float.valueOf(textSize);
            Integer hintTextColorValue = Integer.valueOf(hintTextColor);
            // search_src_text is the SearchView's inner text field, so text color, size and hint
            // color are set on it directly.
            View queryTextView = querySearchView.findViewById(R.id.search_src_text);
            TextView textView = (TextView) queryTextView;
            if (textColorValue != null) {
                textView.setTextColor(textColorValue.intValue());
            }
            if (textSizeValue != null) {
                appliedTextSize = textSizeValue.floatValue();
            }
            // Unit 0 is pixels, so linkTextSize is applied as a raw pixel size with no scaling.
            textView.setTextSize(0, appliedTextSize);
            if (hintTextColorValue != null) {
                textView.setHintTextColor(hintTextColorValue.intValue());
            }
        }
        // Bit 2 only: setting a new model (bit 1) does not re-create or re-attach the query
        // listener.
        if ((flags & 2) != 0) {
            SearchView listenerSearchView = (SearchView) this.root;
            SearchListenerHolder searchListenerHolder = this.queryListener;
            if (searchListenerHolder != null) {
                searchQueryListener = new SearchQueryListener(searchListenerHolder);
            } else {
                searchQueryListener = null;
            }
            listenerSearchView.setOnQueryTextListener(searchQueryListener);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variable id is taken as the model; bit 1 re-applies the theme and hint on the next
        // pass.
        this.model = (SectionHeadingViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }
}
