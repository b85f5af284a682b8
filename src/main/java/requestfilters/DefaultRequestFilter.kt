package requestfilters

import content.nativecontent.NativeContent
import content.stack.StackEntry

/** Gives no native content: every entry is fetched and shown as a web page. */
object DefaultRequestFilter : RequestFilter {
    override suspend fun invoke(stackEntry: StackEntry): NativeContent? = null
}
