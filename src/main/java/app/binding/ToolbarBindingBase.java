package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

/**
 * Base for bindings with a tab strip, which subclasses pass in already taken from their mapped
 * views and cast to their own type.
 */
public abstract class ToolbarBindingBase extends ViewDataBinding {
    public BaseMenuViewModel viewModel;

    public final View tabLayout;

    public ToolbarBindingBase(View view, int localFieldCount, View tabLayout) {
        super(null, view, localFieldCount);
        this.tabLayout = tabLayout;
    }
}
