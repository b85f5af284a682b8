/*
 * Derives the navigation bar background from shared LiveData. Setting siteHome loads its
 * externalUri as a bitmap with Picasso, and navigationBarImage passes that bitmap on only while
 * showingSiteHome is true, otherwise null. uiEventsEnabled is recomputed only when showingSiteHome
 * changes.
 */
package app.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import app.renvitro.MutableRenviTro
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CompletableDeferred
import tordelor.site.SiteTheme

object NavbarBackground {

    //Site theme events
    @JvmField
    val uiEvents = MutableLiveData<SiteTheme>()

    //Information sources for determining the navigation bar background
    val showingSiteHome = MutableLiveData<Boolean>(false)
    val siteHome = MutableLiveData<MutableRenviTro?>()
    /**
     * switchMap drops the previous inner source when siteHome changes, so only the newest load
     * reaches observers; a null url returns without emitting.
     */
    private val backgroundImage = Transformations.switchMap(siteHome) { url: MutableRenviTro? ->
        liveData<Bitmap> {
            if (url == null) {
                return@liveData
            }

            // The deferred bridges Picasso's callback into the coroutine; a failed load never
            // completes it, so await stays suspended.
            val deferredBackground = CompletableDeferred<Bitmap>()
            val target = object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    deferredBackground.complete(bitmap)
                }
            }

            Picasso.get().load(url.externalUri).into(target)
            try {
                emit(deferredBackground.await())
            } finally {
                // Runs after success and on cancellation alike, releasing the target from Picasso.
                Picasso.get().cancelRequest(target)
            }
        }
    }

    val navigationBarImage = MediatorLiveData<Bitmap?>().apply scope@{

        //Assign image source to mediator
        val autoObserver = Observer<Bitmap?> { bitmap ->
            this@scope.setValue(if (showingSiteHome.value == true) bitmap else null)
        }
        this@scope.addSource(backgroundImage, autoObserver)

        //Re-evaluate the image when the site home visibility changes
        val wrapped = Observer<Boolean> { isShowingSiteHome ->
            val bitmap = backgroundImage.value
            // Reads the last loaded bitmap because this observer fires on visibility changes, not
            // loads; hiding the site home yields null even with a bitmap loaded.
            this@scope.setValue(if (bitmap != null && isShowingSiteHome) bitmap else null)
        }
        this@scope.addSource(showingSiteHome, wrapped)
    }

    val uiEventsEnabled = MediatorLiveData<Boolean>().apply scope@{

        // Site home showing with siteHome set gives false; hidden, or showing with siteHome null,
        // gives true.
        val autoObserver = Observer<Boolean> { showingSiteHome ->
            this@scope.setValue(!showingSiteHome || siteHome.value == null)
        }

        this@scope.addSource(showingSiteHome, autoObserver)
    }
}
