package app.resources

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Reads the app's resources (strings, colors, dimensions) for code that holds no Context of its own.
 */
class ResourceProvider(private val context: Context) {

    val resources: Resources
        get() = context.resources

    fun getString(resId: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isEmpty()) context.getString(resId) else context.getString(resId, *formatArgs)

    fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    fun getDimension(resId: Int): Float = resources.getDimension(resId)

    /** Converts a size in density-independent pixels to pixels on this screen. */
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}
