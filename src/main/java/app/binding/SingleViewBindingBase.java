/*
 * Base for bindings whose layout is a single view. It keeps that view as root and holds the
 * current BaseMenuViewModel, which subclasses cast to their own model type.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

public abstract class SingleViewBindingBase extends ViewDataBinding
{
    public BaseMenuViewModel viewModel;

    public final View root;

    public SingleViewBindingBase(final View view, final View root) {
        super(null,view,0);
        this.root = root;
    }

}
