package welbemex.tordelor.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The loading indicator over a whole module screen: a large indeterminate spinner.
 */
class FullScreenLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleLarge) {

    init {
        isIndeterminate = true
    }
}
