/*
 * Maps a stack entry by subtype: a ContentEntry leads to a thrown NullPointerException, while a
 * ContentEntryWithState gives null.
 */
package app.entrypoint

import content.stack.ContentEntry
import content.stack.ContentEntryWithState
import content.stack.StackEntry as ContentRequestViewModel
import java.util.Objects

internal object ViewModelTypeDispatcher {

    /**
     * Used as an expression with no else branch, this when must cover every StackEntry subtype
     * with these two cases.
     */
    suspend operator fun invoke(contentRequestViewModel: ContentRequestViewModel) = when (contentRequestViewModel) {
        is ContentEntry -> {
            // This path always fails.
            Objects.requireNonNull(contentRequestViewModel.contentRequest)
            throw NullPointerException()
        }

        is ContentEntryWithState -> null
    }
}
