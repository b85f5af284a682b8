/*
 * Turns a submitted, non-blank SearchView query into a navigation target for the heading view
 * model behind the holder's binding. The query becomes a parameter on the search input's action
 * URL. That URL is wrapped with RenviTroCreator's app URL, base URL and application id, which must
 * already be set.
 */
package app.ui.bindings

import android.net.Uri
import androidx.appcompat.widget.SearchView
import app.binding.SearchViewBinding
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.content.viewmodel.SectionHeadingViewModel
import listeners.SearchListenerHolder

class SearchQueryListener(val host: SearchListenerHolder) : SearchView.OnQueryTextListener {

    override fun onQueryTextChange(newText: String?): Boolean = false

    /**
     * Returns false, so the SearchView still runs its own submit handling (it hides the keyboard).
     */
    override fun onQueryTextSubmit(query: String?): Boolean {

        // The casts throw on a binding or model of another type; only a null model ends the submit
        // quietly.
        val viewModel = (host.binding as SearchViewBinding).model
            as SectionHeadingViewModel?

        viewModel ?: return false
        query ?: return false

        val text = (if (query.isBlank()) null else query) ?: return false

        val searchInput = viewModel.searchInput
        // For action URL /search, input name q and query cats, the result is /search?q=cats, with
        // the text encoded.
        val url = Uri.parse(searchInput.actionUrl).buildUpon()
            .appendQueryParameter(searchInput.name, text).toString()

        val appUrl = RenviTroCreator.getAppUrl
        val baseUrl = RenviTroCreator.getBaseUrl
        // A missing value fails the submit instead of building a partial target.
        if (!(appUrl != null && baseUrl != null)) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val renviTro = RenviTroImpl(
            url,
            appUrl,
            baseUrl,
            RenviTroCreator.getApplicationId
                ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
        )
        viewModel.onItemSelected(renviTro)
        return false
    }
}
