package biometric

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Holds an activity weakly, so keeping the holder never keeps the activity alive.
 */
class ActivityReference {
    private var reference: WeakReference<AppCompatActivity>? = null

    var activityReference: AppCompatActivity?
        get() = reference?.get()
        set(value) {
            reference = value?.let { WeakReference(it) }
        }
}
