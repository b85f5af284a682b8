/*
 * Shows one modal content dialog and routes each content request into that dialog's pipeline
 * intake. show launches on the main dispatcher, gets the cached fragment or creates one, and then
 * passes the request to the intake. Creation builds a view model, an intake and a PipelineBase. It
 * wires these and the shared services into a fragment found by tag or newly made, then suspends on
 * a deferred until the fragment is attached. Dismissal through the fragment's callback clears the
 * cached fragment.
 */
package app.modal

import androidx.lifecycle.lifecycleScope
import app.content.ContentConfigHolder
import app.content.ContentRequestRunner
import app.logging.Log2
import androidx.appcompat.app.AppCompatActivity
import content.error.ErrorHandler
import content.pipeline.ContentRequestPipelineCreator
import content.pipeline.PipelineBase
import content.stack.ContentRequestViewModelLookup
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import theme.SiteTheme

class ModalContentPresenter(
    coroutineScope: CoroutineScope,
    private val siteTheme: Flow<SiteTheme?>,
    private val contentRequestErrorHandler: ErrorHandler,
    private val activityProvider: suspend () -> AppCompatActivity,
    private val contentRequestPipelineCreator: ContentRequestPipelineCreator,
    private val contentRequestRunner: ContentRequestRunner,
    private val contentRequestViewModelLookup: ContentRequestViewModelLookup
) {
    /**
     * Adding Dispatchers.Main makes every coroutine launched here run on the main thread, which
     * creation and intake handling rely on.
     */
    private val scope: CoroutineScope = coroutineScope + Dispatchers.Main
    /**
     * Non-null only while a creation is pending, so later callers await the same fragment instead
     * of building a second one.
     */
    private var fragmentDeferred: CompletableDeferred<ContentDialogFragment>? = null
    /**
     * This is the cached dialog. It is cleared by dismiss and by the fragment's dismiss callback.
     */
    private var fragment: ContentDialogFragment? = null

    /**
     * Returns the cache, or creates a fragment and caches it after creation finishes.
     */
    private suspend fun getContentDialogFragment(): ContentDialogFragment {
        var fragment = this.fragment
        if (fragment == null) {
            fragment = createDialogFragment().also { this.fragment = it }
        }
        return fragment
    }

    private suspend fun createDialogFragment(): ContentDialogFragment {
        // The deferred is stored before the first suspension (activityProvider), so on the single
        // main thread any caller arriving later joins this creation.
        return fragmentDeferred?.await() ?: let {
            val deferred = CompletableDeferred<ContentDialogFragment>().also { this.fragmentDeferred = it }
            val activity = activityProvider()

            val viewModel = contentRequestPipelineCreator.viewModelFactory(true)
            val result = contentRequestPipelineCreator.onRequestCompleted(viewModel)

            val intake = contentRequestPipelineCreator.createIntake(result.intakeSource, null)
            contentRequestPipelineCreator.configContentStackAndContentIntake(viewModel, intake, contentRequestPipelineCreator.contentStackConfig)

            val pipeline = PipelineBase(intake, viewModel, result.pipelineTarget, null)

            val siteTheme = siteTheme
            val ceh = contentRequestErrorHandler
            val reqRunner = contentRequestRunner
            val vmLookup = contentRequestViewModelLookup

            // Holding the companion's monitor means any other code locking on it cannot interleave
            // with the lookup and wiring.
            synchronized(ContentDialogFragment.Companion) {
                Log2.debug(("ContentDialogFragment.show()"))
                val fm = activity.supportFragmentManager

                // Reuses a fragment already registered under the content_dialog tag; a tagged
                // fragment of another type is ignored and a new one is made.
                var fragment = fm.fragments.firstOrNull {
                    it.tag == "content_dialog"
                }?.let {
                    it as? ContentDialogFragment
                }
                if (fragment != null) {
                    Log2.debug(("ContentDialogFragment.show(), got existing fragment $fragment"))
                } else {
                    fragment = ContentDialogFragment()
                    Log2.debug(("ContentDialogFragment.show() created new fragment $fragment"))
                }

                // Wiring is applied to reused fragments too, replacing any earlier pipeline and
                // callbacks.
                fragment.siteTheme = siteTheme
                fragment.contentRequestErrorHandler = ceh
                fragment.contentRequestPipeline = pipeline
                // On dismissal, the callback drops the cached fragment and clears the view-model
                // lookup in the presenter's scope.
                fragment.onDismissCallback = {
                    this@ModalContentPresenter.fragment = null
                    scope.launch { contentRequestViewModelLookup.clear() }
                }
                fragment.contentRequestRunner = reqRunner
                fragment.contentRequestViewModelLookup = vmLookup

                // Not yet added: the deferred completes when the attach callback fires, after the
                // show coroutine runs once the activity is at least created, or is cancelled if that coroutine ends abnormally.
                if (!fragment.isAdded) {
                    fragment.onAttachCallback = ShowDialogAction(
                        {
                            this.fragmentDeferred = null
                            deferred.complete(it)
                        },
                        fragment
                    )

                    activity.lifecycleScope.launchWhenCreated {
                        ContentDialogShowCoroutine(fragment, activity).run()
                    }.invokeOnCompletion { cause ->
                        if (cause != null && !deferred.isCompleted) {
                            // If the show fails or is cancelled, the pending slot is cleared so
                            // the next call retries. Cancelling also makes current awaiters throw
                            // CancellationException.
                            this.fragmentDeferred = null
                            deferred.cancel()
                        }
                    }
                } else {
                    Log2.debug(("ContentDialogFragment.show() - fragment already attached"))
                    // Already attached, so the deferred completes at once and no show is launched.
                    this.fragmentDeferred = null
                    deferred.complete(fragment)
                }
            }

            // Suspends until attach or cancellation; the caller stores the result as the cached
            // fragment.
            deferred.await()
        }
    }

    /**
     * A creation still in flight is not affected and will fill the cache again when it finishes.
     */
    fun dismiss() {
        fragment?.dismiss()
        fragment = null
    }

    /**
     * Reflects the cache only, so this is false while the first fragment is still being created.
     */
    fun isShowing(): Boolean {
        return fragment != null
    }

    /**
     * Returns immediately and delivers the request asynchronously. Calls made during creation all
     * wait on the same fragment.
     */
    fun show(contentRequest: ContentConfigHolder) {
        Log2.debug(("ModalContentPresenter.show(), original URL: ${contentRequest.parameters?.externalUrl}"))

        scope.launch {
            val fragment = getContentDialogFragment()
            fragment.contentRequestPipeline.intake.handle(contentRequest)
        }
    }
}
