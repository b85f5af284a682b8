/*
 * Extension that tints a SearchView's magnifier icon with the given color, doing nothing when
 * either view lookup finds nothing.
 */
package app.util

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import edu.sfsu.m.R

fun SearchView.tintSearchIcon(color: Int) {
    (findViewById<View>(R.id.search_edit_frame)?.findViewById<ImageView>(R.id.search_mag_icon) as? ImageView)?.setColorFilter(
        color,
        PorterDuff.Mode.SRC_ATOP
    )
}
