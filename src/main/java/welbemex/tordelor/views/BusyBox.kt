/*
 * Shows the busy_spinner drawable and runs its frame animation only while the view is on screen,
 * stopping it when hidden.
 */
package welbemex.tordelor.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import edu.sfsu.m.R

/**
 * The busy spinner: the busy_spinner animation, running while the view is shown.
 */
class BusyBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        setImageResource(R.drawable.busy_spinner)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val animation = drawable as? AnimationDrawable ?: return
        // isShown checks this view and every ancestor, so a hidden parent stops the animation even
        // when this view stays VISIBLE.
        if (isShown) animation.start() else animation.stop()
    }
}
