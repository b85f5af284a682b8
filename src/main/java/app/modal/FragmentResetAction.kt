/*
 * Adapts a ContentDialogFragment into a no-argument function that dismisses it.
 */
package app.modal

class FragmentResetAction(
    private val fragment: ContentDialogFragment
) : () -> Unit {
    override fun invoke() {
        fragment.dismiss()
    }
}
