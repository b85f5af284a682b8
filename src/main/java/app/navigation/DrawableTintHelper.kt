package app.navigation

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/**
 * Tints toolbar icons with a color filter, which clearColorFilter() takes off again.
 */
object DrawableTintHelper {
    @JvmStatic
    fun applyTint(drawable: Drawable, color: Int) {
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
