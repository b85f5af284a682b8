package app.ui.bindings

import android.net.Uri
import androidx.appcompat.widget.SearchView
import app.binding.SearchViewBinding
import app.ui.handlers.SearchBindingHolder
import app.renvitro.RenviTroImpl
import app.content.viewmodel.SectionHeadingViewModel

class SearchQueryListener(val host: SearchHost) : SearchView.m_2 {

    override fun a() {}

    override fun b(query: String?) {

        val viewModel = ((host as SearchBindingHolder).binding as SearchViewBinding).model
            as SectionHeadingViewModel?

        viewModel ?: return
        // A missing model, a null query or a blank query ends here without navigating.
        query ?: return

        val text = (if (query.isBlank()) null else query) ?: return

        // The text becomes one query parameter named by searchInput.name. For example, actionUrl
        // "/search", name "q" and text "maps" give "/search?q=maps".
        val searchInput = viewModel.searchInput
        val url = Uri.parse(searchInput.actionUrl).buildUpon()
            .appendQueryParameter(searchInput.name, text).toString()

        val appUrl = androidx.lifecycle.h_2.Z
        if (!(appUrl != null && androidx.lifecycle.h_2.a0 != null)) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val renviTro = RenviTroImpl(url, appUrl, androidx.lifecycle.h_2.a0, androidx.lifecycle.h_2.b0)
        viewModel.navigateToUrl.m(renviTro)

    }
}
