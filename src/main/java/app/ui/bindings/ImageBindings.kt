/*
 * Loads an image URI into an ImageView through Glide. A string URI is parsed and passed to
 * loadImage, which clears the view when there is no URI. Otherwise it builds the request through
 * UrlWithHeadersRequest, adds a transformation matching three of the scale types, and starts the
 * load. The scale type itself is set on the view at once if the view is already laid out, or else
 * by a ScaleTypeRestorer on the next layout.
 */
package app.ui.bindings

import android.net.Uri
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

object ImageBindings {

    @JvmStatic
    fun bindImageUri(imageView: ImageView, imageUri: String?, scaleType: ScaleType?) {
        // Any Throwable from parsing or starting the load is only logged, so a bad URI does not
        // crash the bind.
        try {
            loadImage(
                imageView = imageView,
                imageUri = imageUri?.let { Uri.parse(it) },
                scaleType = scaleType
            )
        } catch (e: Throwable) {
            Timber.e(e, "bindImageViewUri(), error parsing URI")
        }
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, imageUri: Uri?, scaleType: ScaleType?) {

        // if we have no Uri to load, clear the ImageView then exit.
        if (imageUri == null) {
            // A reused view would otherwise keep showing its earlier image.
            imageView.setImageDrawable(null)
            return
        }

        // With null headers the request carries only Glide's default headers.
        val urlRequest = UrlWithHeadersRequest(imageUri, null)
        val bindingAdapter = urlRequest(Glide.with(imageView.context))
        // shared transform options are created on first use and cached
        val requestOptions: RequestOptions? = when (scaleType) {
            ScaleType.CENTER_CROP -> RequestOptions.centerCropTransform()
            ScaleType.CENTER_INSIDE -> RequestOptions.centerInsideTransform()
            ScaleType.FIT_CENTER -> RequestOptions.fitCenterTransform()
            else -> null
        }

        requestOptions?.let { bindingAdapter.apply(it) }
        // without an explicit transformation, Glide derives one from the view's scale type
        bindingAdapter.into(imageView)

        // A view still waiting for layout gets its scale type later, from the listener; a null
        // scaleType leaves the view's own type untouched either way.
        if (ViewCompat.isLaidOut(imageView) && !imageView.isLayoutRequested) {
            scaleType?.let { imageView.scaleType = it }
        } else {
            imageView.addOnLayoutChangeListener(
                ScaleTypeRestorer(
                    scaleType,
                    imageView
                )
            )
        }

    }

}
