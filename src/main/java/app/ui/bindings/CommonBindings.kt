package app.ui.bindings

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/**
 * Small adapters the generated bindings call for visibility, link colours, enabled state and
 * toolbar buttons.
 */
object CommonBindings {

    /**
     * A shown view is VISIBLE; a hidden one is GONE, so it takes no space in the layout.
     */
    @JvmStatic
    fun visibleOrGone(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    /**
     * Colours of a link: [selectedColor] while it is pressed or selected, [color] otherwise.
     */
    @JvmStatic
    fun linkColors(color: Int, selectedColor: Int): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        ),
        intArrayOf(selectedColor, selectedColor, color)
    )

    @JvmStatic
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }

    /**
     * Tints a toolbar button white on a dark bar and black on a light one. A tint the theme gives
     * for the button is set after this and replaces it.
     */
    @JvmStatic
    fun setToolbarButtonTint(button: ImageView, isDark: Boolean) {
        ImageViewCompat.setImageTintList(
            button,
            ColorStateList.valueOf(if (isDark) Color.WHITE else Color.BLACK)
        )
    }
}
