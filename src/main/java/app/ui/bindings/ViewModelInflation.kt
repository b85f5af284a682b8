package app.ui.bindings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.binding.BR
import app.menu.BaseMenuViewModel

/**
 * Inflates the data-binding layout of a view model and binds the view model to it.
 */
object ViewModelInflation {

    /**
     * Inflates the layout of [viewModel], a [BaseMenuViewModel] whose menuIndex is its layout id,
     * with [parent]'s layout params but not attached to it. The new binding takes the lifecycle
     * owner of the binding that holds [parent], if there is one.
     */
    @JvmStatic
    fun inflate(parent: ViewGroup, viewModel: Any): View = inflateWithViewModel(
        parent.context,
        (viewModel as BaseMenuViewModel).menuIndex,
        viewModel,
        parent,
        DataBindingUtil.findBinding<ViewDataBinding>(parent)?.lifecycleOwner
    )

    /**
     * Inflates [layoutId] without attaching it to [container], sets [viewModel] as the layout's
     * viewModel variable and [lifecycleOwner] as the owner its LiveData is observed with.
     */
    @JvmStatic
    fun inflateWithViewModel(
        context: Context,
        layoutId: Int,
        viewModel: Any,
        container: ViewGroup?,
        lifecycleOwner: LifecycleOwner?
    ): View {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context),
            layoutId,
            container,
            false
        )
        binding.setVariable(BR.viewModel, viewModel)
        binding.lifecycleOwner = lifecycleOwner
        return binding.root
    }
}
