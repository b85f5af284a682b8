/*
 * Base for bindings whose root is a single ViewGroup and whose data is one BaseMenuViewModel held
 * in model.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

public abstract class ViewGroupBinding extends ViewDataBinding {
    public BaseMenuViewModel model;
    public final ViewGroup root;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observer slots the subclass uses;
     * SearchViewBinding passes 0.
     */
    public ViewGroupBinding(View view, int localFieldCount, ViewGroup root) {
        super(null, view, localFieldCount);
        this.root = root;
    }
}
