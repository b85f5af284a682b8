package requestfilters

import content.nativecontent.NativeContent
import content.stack.StackEntry

/**
 * Asks [filters] in order and gives the first native content one of them gives; when none does,
 * [fallback] decides (none without it).
 */
class CompositeRequestFilter(
    private val filters: Array<out RequestFilter>,
    private val fallback: RequestFilter?,
) : RequestFilter {
    override suspend fun invoke(stackEntry: StackEntry): NativeContent? {
        for (filter in filters) {
            filter(stackEntry)?.let { return it }
        }
        return fallback?.invoke(stackEntry)
    }
}
