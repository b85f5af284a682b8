package welbemex.tordelor.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The loading bar along the bottom of the sign-in screen: an indeterminate horizontal progress bar.
 */
class BottomBarLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        isIndeterminate = true
    }
}
