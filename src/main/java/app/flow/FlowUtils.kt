/*
 * Gathers helpers around coroutine flows, OkHttp responses and Android attribute arrays, and the
 * file-level suppressions let it reach kotlinx.coroutines internals such as SharedFlowImpl and
 * DispatchedTask. The flow builders check or inspect their sizing before building anything, the
 * response helpers walk the prior-response chain or read the body's media type, and
 * resumeWithResult passes a finished task's outcome to a continuation. The companion's current
 * field is the only mutable state, and every caller shares it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.flow

import android.content.res.Configuration
import androidx.arch.core.util.Function
import app.utils.nullIfBlank
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.updateUndispatchedCompletion
import okhttp3.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class FlowUtils() : Function<Any?, Any?> {

    constructor(z: Boolean, configuration: Configuration?) : this()

    /**
     * The input is cast to List, so any other non-null type throws ClassCastException; a list of
     * size 1 gives false and size 2 gives true.
     */
    override fun apply(o: Any?): Any? {
        return (o as List<*>).size > 1
    }

    fun onVisibilityChanged(z: Boolean) {}

    fun h(value: Any?, other: Any?): Any? {
        return value
    }

    fun setEnabledUnsupported(z: Boolean) {
        throw NullPointerException()
    }

    companion object {
        /**
         * Shared by every caller and starts as null.
         */
        @JvmField
        var current: FlowUtils? = null

        @JvmField
        val DEFAULT = FlowUtils()

        /**
         * A distinct Symbol object that is unequal to null and to any other value.
         */
        @JvmField
        val NO_VALUE: Any = Symbol("NO_VALUE")

        /**
         * In the mixed arrays, framework attributes come first and the app's own attributes of the
         * same names follow.
         */
        @JvmField
        val COLOR_STATE_LIST_ITEM = intArrayOf(
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar,
            edu.sfsu.m.R.attr.alpha, edu.sfsu.m.R.attr.lStar
        )

        @JvmField
        val FONT_FAMILY = intArrayOf(
            edu.sfsu.m.R.attr.fontProviderAuthority, edu.sfsu.m.R.attr.fontProviderCerts,
            edu.sfsu.m.R.attr.fontProviderFetchStrategy, edu.sfsu.m.R.attr.fontProviderFetchTimeout,
            edu.sfsu.m.R.attr.fontProviderPackage, edu.sfsu.m.R.attr.fontProviderQuery,
            edu.sfsu.m.R.attr.fontProviderSystemFontFamily
        )

        @JvmField
        val FONT_FAMILY_FONT = intArrayOf(
            android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, edu.sfsu.m.R.attr.font,
            edu.sfsu.m.R.attr.fontStyle, edu.sfsu.m.R.attr.fontVariationSettings, edu.sfsu.m.R.attr.fontWeight,
            edu.sfsu.m.R.attr.ttcIndex
        )

        @JvmField
        val GRADIENT_COLOR = intArrayOf(
            android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY
        )

        @JvmField
        val GRADIENT_COLOR_ITEM = intArrayOf(android.R.attr.color, android.R.attr.offset)

        @JvmStatic
        fun <T> createSharedFlow(
            replay: Int = 0,
            extraBufferCapacity: Int = 0,
            onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
        ): MutableSharedFlow<T> {
            require(replay >= 0) { "replay cannot be negative, but was $replay" }
            require(extraBufferCapacity >= 0) { "extraBufferCapacity cannot be negative, but was $extraBufferCapacity" }
            // With no buffer at all, only SUSPEND is allowed; replay 0 and extraBufferCapacity 0
            // with DROP_OLDEST throws IllegalArgumentException.
            require(replay > 0 || extraBufferCapacity > 0 || onBufferOverflow == BufferOverflow.SUSPEND) {
                "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy $onBufferOverflow"
            }
            // For example, replay Int.MAX_VALUE plus extraBufferCapacity 1 wraps to a negative sum
            // and becomes Int.MAX_VALUE.
            val bufferCapacity0 = replay + extraBufferCapacity // may be negative (addition overflow)
            val bufferCapacity = if (bufferCapacity0 < 0) Int.MAX_VALUE else bufferCapacity0 // coerce to MAX_VALUE on overflow
            return SharedFlowImpl(replay, bufferCapacity, onBufferOverflow)
        }

        @JvmStatic
        fun <T> buildChannelFlow(
            source: SharedFlow<T>,
            context: CoroutineContext,
            capacity: Int,
            onBufferOverflow: BufferOverflow
        ): Flow<T> =
            if ((capacity == Channel.RENDEZVOUS || capacity == Channel.OPTIONAL_CHANNEL) &&
                onBufferOverflow == BufferOverflow.SUSPEND
            )
                /**
                 * RENDEZVOUS or OPTIONAL_CHANNEL with SUSPEND asks for no buffering change, so the
                 * source is returned as it is; any other pair wraps it with the given context,
                 * capacity and overflow strategy.
                 */
                source
            else
                ChannelFlowOperatorImpl(source, context, capacity, onBufferOverflow)

        /**
         * Only states 1 and 2 count; 0, 3 or any other value gives false.
         */
        @JvmStatic
        fun isActiveState(state: Int): Boolean =
            state == 1 || state == 2

        // True when any earlier response in the chain was an HTTP redirect
        @JvmStatic
        fun hasRedirect(response: Response): Boolean {
            // Recurses down priorResponse until a response has none, so a final 200 whose prior
            // response is 302 returns true; 304 does not count.
            val prior = response.priorResponse ?: return false
            return when (prior.code) {
                300, 301, 302, 303, 307, 308 -> true
                else -> false
            } || hasRedirect(prior)
        }

        // "type/subtype" of the body's content type, or null when there is none
        @JvmStatic
        fun getAuthorityPath(response: Response): String? {
            // A missing body or content type gives null, and blank parts are dropped, so
            // text/html; charset=utf-8 gives text/html.
            val mediaType = response.body?.contentType() ?: return null
            val parts = listOfNotNull(
                mediaType.type.nullIfBlank(),
                mediaType.subtype.nullIfBlank()
            )
            return parts.takeIf { it.isNotEmpty() }?.joinToString("/")
        }

        @JvmStatic
        fun <T> resumeWithResult(task: DispatchedTask<T>, delegate: Continuation<T>, useMode: Boolean) {
            // The state is taken once, and the result is a failure exactly when it holds an
            // exceptional result.
            val state = task.takeState()
            val exception = task.getExceptionalResult(state)
            val result = if (exception != null) {
                Result.failure(exception)
            } else {
                Result.success(task.getSuccessfulResult<T>(state))
            }
            if (useMode) {
                // With useMode the delegate must be a DispatchedContinuation, or the cast throws
                // ClassCastException.
                val dispatched = delegate as DispatchedContinuation<T>
                val continuation = dispatched.continuation
                val countOrElement = dispatched.countOrElement
                val context = continuation.context
                val oldValue = updateThreadContext(context, countOrElement)
                // NO_THREAD_ELEMENTS means nothing was installed, so there is no undispatched
                // completion to track.
                val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                    continuation.updateUndispatchedCompletion(context, oldValue)
                } else {
                    null
                }
                try {
                    dispatched.continuation.resumeWith(result)
                } finally {
                    // Runs even when resumeWith throws, and skips the restore only when
                    // clearThreadContext returns false.
                    if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                        restoreThreadContext(context, oldValue)
                    }
                }
            } else {
                // Without useMode the result goes straight to the delegate with no thread-context
                // change.
                delegate.resumeWith(result)
            }
        }
    }
}
