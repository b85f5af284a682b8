/*
 * Adds a public viewModel slot on top of ViewDataBinding for subclass bindings and passes the
 * constructor arguments unchanged to the data binding base.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

public abstract class ViewModelBindingBase extends ViewDataBinding {
    public BaseMenuViewModel viewModel;

    public ViewModelBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
