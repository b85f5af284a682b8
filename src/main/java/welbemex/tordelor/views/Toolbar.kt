package welbemex.tordelor.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

/**
 * Toolbar that remembers the navigation icon last set on it.
 */
class Toolbar(context: Context, attrs: AttributeSet?) : androidx.appcompat.widget.Toolbar(context, attrs) {
    private var navigationIcon: Drawable? = null

    override fun setNavigationIcon(icon: Drawable?) {
        super.setNavigationIcon(icon)
        // Updated after super, so the field always holds the icon last passed in, null included.
        navigationIcon = icon
    }
}
