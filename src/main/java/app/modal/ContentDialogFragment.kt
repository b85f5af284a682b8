/*
 * Shows pipeline content requests inside a dialog that has its own top bar. The host assigns the
 * lateinit collaborators before the view is created. onCreateView then binds the layout, collects
 * requests from the pipeline and hands each one to the runner, which reports titles back through
 * updateToolbar. The back button on that bar is recomputed on every title update from the current
 * request and the stack depth. Attach and dismiss events are passed on to the optional callbacks.
 */
package app.modal

import app.content.ContentRequestRunner
import app.content.WebContentRequest
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import app.ui.bindings.ViewModelInflation
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.ScreenViewModel
import content.pipeline.PipelineBase
import content.stack.ContentRequestViewModelLookup
import content.error.ErrorHandler
import theme.SiteTheme
import app.navigation.BackState
import app.navigation.NavigationState
import app.navigation.NavigationViewModel
import app.navigation.NoneState

class ContentDialogFragment : DialogFragment() {
    companion object {}

    /**
     * Like the other lateinit collaborators, this must be assigned before onCreateView runs, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var contentRequestRunner: ContentRequestRunner

    /**
     * Invoked when the fragment is attached.
     */
    var onAttachCallback: (() -> Unit)? = null

    /**
     * Invoked when the dialog is dismissed.
     */
    var onDismissCallback: (() -> Unit)? = null

    lateinit var contentRequestPipeline: PipelineBase
    lateinit var siteTheme: Flow<SiteTheme?>
    lateinit var contentRequestErrorHandler: ErrorHandler

    lateinit var contentRequestViewModelLookup: ContentRequestViewModelLookup

    /**
     * Root view model whose layoutId is inflated. onCreateView puts toolbarState under content and
     * screenViewModel under state.
     */
    val toolbarViewModel = ScreenViewModel()

    val toolbarState = ContentViewModel()

    /**
     * Built on first use in onCreateView, so siteTheme must be set by then. Its menu stays at
     * NoneState.
     */
    private val screenViewModel: NavigationViewModel by lazy {
        val toolbarStyle = ThemeMapFlow(siteTheme)
        val menu = MutableStateFlow<NavigationState>(NoneState).asLiveData()
        val toolbar = NavigationViewModel(toolbarStyle, menu, emptyFlow())
        toolbar.isVisible.value = true
        toolbar
    }

    /**
     * Callback given to the runner that sets the title and picks the back action. A
     * "_renvitro_nativebrowser" value of "internal" wins over stack depth. For example, with no
     * such parameter and a stack of 3, back uses ViewModelClearAction, while a stack of 1 gives
     * NoneState. With no current request the comparison is false.
     */
    private fun updateToolbar(text: String) {
        val stack = contentRequestPipeline.viewModel
        val request = stack.stackState.value?.currentContentRequest
        val renviTro = (request as? WebContentRequest)?.renviTro ?: request?.parameters
        val internalMenuExists = renviTro?.getParameter("_renvitro_nativebrowser") == "internal"
        screenViewModel.apply {
            title.value = text
            backState.value = when {
                internalMenuExists -> BackState(FragmentResetAction(this@ContentDialogFragment))
                stack.stackSize.value > 1 -> BackState(ViewModelClearAction(stack))
                else -> NoneState
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dialog theme, because setStyle has to run before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.modal_content_dialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachCallback?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // As on the main screen: the page under content, the top bar under state.
        toolbarViewModel.content.value = toolbarState
        toolbarViewModel.state.value = screenViewModel
        val context = inflater.context

        val view = ViewModelInflation.inflateWithViewModel(
            context,
            toolbarViewModel.layoutId,
            toolbarViewModel,
            container,
            viewLifecycleOwner
        )

        // collectLatest cancels handling of the previous request when a new one arrives, and the
        // job lives only as long as the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs each incoming request; the dialog closes when nothing could be shown.
            contentRequestPipeline.intake.requests.collectLatest { request ->
                try {
                    val viewModel = contentRequestViewModelLookup.lookup(request)
                    val handled = contentRequestRunner.execute(
                        viewModel,
                        toolbarState,
                        contentRequestPipeline,
                        { it == contentRequestPipeline },
                        { view.findViewById<ViewGroup>(R.id.screen_view_model_custom_view) },
                        ::updateToolbar
                    )
                    val content = toolbarViewModel.content.value as? ContentViewModel
                    val shownViewModel = content?.items?.value
                    // Dismiss only when the runner declined and the content view model shows no
                    // items.
                    if (!handled && shownViewModel == null) {
                        dismissAllowingStateLoss()
                    }
                } catch (error: CancellationException) {
                    // Rethrown so that cancellation by collectLatest or the view lifecycle is not
                    // treated as a failure.
                    throw error
                } catch (error: Throwable) {
                    // Forgets the failed request's view model, then reports the error in a
                    // separate coroutine. Because the exception is caught, collection goes on with
                    // later requests.
                    contentRequestViewModelLookup.remove(listOf(request))
                    viewLifecycleOwner.lifecycleScope.launch(
                        block = ContentErrorCoroutine(this@ContentDialogFragment, error)
                    )
                }
            }
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun dismiss() {
        // Every dismiss skips the state-loss check, so it doesn't throw after the activity has
        // saved its state.
        dismissAllowingStateLoss()
    }
}
