/*
 * Shows BaseMenuViewModel items in a RecyclerView through data-binding layouts. Each item's
 * menuIndex serves as the view type and is then inflated as a layout id. submitList swaps the
 * list, then either dispatches a DiffUtil result or refreshes everything. Binding sets the item as
 * the viewModel variable and runs the bindings at once.
 */
package ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.BR
import app.menu.BaseMenuViewModel

class BindingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	class ItemDiffCallback(val oldItems: List<BaseMenuViewModel>, val newItems: List<BaseMenuViewModel>) : DiffUtil.Callback() {

		override fun getNewListSize() = newItems.size

		override fun getOldListSize() = oldItems.size

		/**
		 * Items match by plain equality, and their contents count as equal whenever the items do.
		 * A changed item that still equals its old value is therefore not rebound.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
			oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)

		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
			areItemsTheSame(oldItemPosition, newItemPosition)

	}

	var useDiffUtil = true

	var items: List<BaseMenuViewModel> = emptyList()

	fun submitList(newItems: List<BaseMenuViewModel>) {

		val oldItems = items

		items = newItems

		if (useDiffUtil) {

			// items is replaced before dispatch, so the positions reported to RecyclerView match
			// the new list. calculateDiff runs on the calling thread.
			val result = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, newItems))

			result.dispatchUpdatesTo(this)

		} else {

			notifyDataSetChanged()

		}

	}

	override fun getItemCount() = items.size

	override fun getItemViewType(position: Int): Int {

		return items[position].menuIndex

	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		val recycledBinding = DataBindingUtil.findBinding<ViewDataBinding>(parent)

		// The new row reuses the lifecycle owner of the binding that holds the parent; with
		// none, it stays null.
		val lifecycleOwner = recycledBinding?.lifecycleOwner

		val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)

		binding.lifecycleOwner = lifecycleOwner

		return BindingViewHolder(binding)

	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		holder as BindingViewHolder

		val item = items[position]

		holder.binding.setVariable(BR.viewModel, item)

		holder.binding.executePendingBindings()

	}

}
