/*
 * Defers setting an ImageView's scale type to its next layout, as a one-shot listener attached by
 * ImageBindings.
 */
package app.ui.bindings

import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType

/**
 * Applies [scaleType] to [imageView] on the next layout, then stops listening.
 */
class ScaleTypeRestorer(val scaleType: ScaleType?, val imageView: ImageView) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        leftWas: Int,
        topWas: Int,
        rightWas: Int,
        bottomWas: Int,
    ) {

        // Detaching first stops later layouts from applying the scale type again.
        view.removeOnLayoutChangeListener(this)
        scaleType?.let { imageView.scaleType = it }

    }
}
