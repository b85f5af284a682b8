package app.ui.bindings

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Glide
import java.util.Objects
import java.util.WeakHashMap
import l0.b0_2
import l0.j0_2
import v2.o_2

object ImageBindings {

    @JvmStatic
    fun bindImageUri(imageView: ImageView, imageUri: String?, scaleType: ScaleType?) {
        // Parse failures are logged and swallowed, so a bad URI leaves the view unchanged instead
        // of crashing the binding.
        try {
            loadImage(
                imageView = imageView,
                imageUri = imageUri?.let { Uri.parse(it) },
                scaleType = scaleType
            )
        } catch (e: Throwable) {
            mb.a_2.d(e, "bindImageViewUri(), error parsing URI")
        }
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, imageUri: Uri?, scaleType: ScaleType?) {

        // if we have no Uri to load, clear the ImageView then exit.
        if (imageUri == null) {
            imageView.setImageDrawable(null)
            return
        }

        // No headers are passed here, so the request sends only the builder's default headers.
        val urlRequest = UrlWithHeadersRequest(imageUri, null)
        val bindingAdapter = urlRequest(Glide.with(imageView.context))
        // shared transform options are created on first use and cached
        val requestOptions: e3.e_2? = when (scaleType) {
            ScaleType.CENTER_CROP -> {
                if (e3.e_2.J == null) {
                    val options = e3.e_2().p(v2.j_2.c, v2.g_2())
                    options.b()
                    e3.e_2.J = options
                }
                e3.e_2.J
            }

            ScaleType.CENTER_INSIDE -> {
                if (e3.e_2.I == null) {
                    val options = e3.e_2().p(v2.j_2.b, v2.h_2())
                    options.F = true
                    options.b()
                    e3.e_2.I = options
                }
                e3.e_2.I
            }

            ScaleType.FIT_CENTER -> {
                if (e3.e_2.H == null) {
                    val options = e3.e_2().p(v2.j_2.a, o_2())
                    options.F = true
                    options.b()
                    e3.e_2.H = options
                }
                e3.e_2.H
            }

            else -> null
        }

        // Other scale types, or none, leave the request options as they are.
        requestOptions?.let { bindingAdapter.a(it) }
        i3.j_2.a()
        // without an explicit transformation, derive one from the view's scale type
        val transition = when {
            e3.a_2.f(
                bindingAdapter.h,
                2048
            ) || !bindingAdapter.u || imageView.scaleType == null -> bindingAdapter
            else -> when (imageView.scaleType) {
                ScaleType.CENTER_CROP -> bindingAdapter.c_5()
                    .g(v2.j_2.c, v2.g_2())

                ScaleType.CENTER_INSIDE -> bindingAdapter.c_5()
                    .g(v2.j_2.b, v2.h_2())
                    .also { it.F = true }

                ScaleType.FIT_CENTER,
                ScaleType.FIT_START,
                ScaleType.FIT_END -> bindingAdapter.c_5()
                    .g(v2.j_2.a, o_2())
                    .also { it.F = true }

                ScaleType.FIT_XY -> bindingAdapter.c_5()
                    .g(v2.j_2.b, v2.h_2())
                    .also { it.F = true }

                else -> bindingAdapter
            }
        }

        val glideContext = bindingAdapter.K
        val transcodeClass = bindingAdapter.J
        Objects.requireNonNull(glideContext.c)
        // pick the image view target matching the transcode class
        val target = if (Bitmap::class.java == transcodeClass) {
            f3.b_2(imageView)
        } else {
            // Any transcode class other than Bitmap or a Drawable type is rejected before a target
            // exists, so nothing is loaded into the view.
            if (!Drawable::class.java.isAssignableFrom(transcodeClass)) {
                throw IllegalArgumentException(
                    "Unhandled class: $transcodeClass, try .as*(Class).transcode(ResourceTranscoder)"
                )
            }
            f3.d(imageView)
        }
        bindingAdapter.t(target, transition, i3.e_2.a)

        val animatorMap: WeakHashMap<View, j0_2> = b0_2.a
        // The scale type is applied now only if the view is laid out and no layout is pending.
        // Otherwise it is applied on the next layout pass, so the pending layout does not run
        // before it.
        if (b0_2.g_2.c(imageView) && !imageView.isLayoutRequested) {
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
