/*
 * Base for bindings built around a container and two views called titleView and subtitleView. It
 * stores those three views and holds the BaseMenuViewModel that subclasses cast in their bindings
 * pass.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.menu.BaseMenuViewModel;

public abstract class ThreeViewBindingBase extends ViewDataBinding
{
    public final View container;

    public BaseMenuViewModel viewModel;

    public final View subtitleView;

    public final View titleView;

    public ThreeViewBindingBase(final View view, final View container, final View titleView, final View subtitleView) {
        super(null,view,0);
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

}
