package app.navigation

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Puts a remotely loaded image on a toolbar menu item. The placeholder (a white resource icon) is
 * tinted dark on a light toolbar; the loaded image is shown as it is.
 */
class MenuIconTarget(
    private val toolbar: Toolbar,
    private val item: MenuItem,
    private val lightTheme: Boolean,
) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        item.icon = BitmapDrawable(toolbar.resources, bitmap)
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        // Without an error drawable the placeholder stays.
        errorDrawable?.let { item.icon = tinted(it) }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        placeHolderDrawable?.let { item.icon = tinted(it) }
    }

    private fun tinted(drawable: Drawable): Drawable {
        if (lightTheme) {
            DrawableTintHelper.applyTint(drawable, -16777216)
        }
        return drawable
    }
}
