package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Creates a [MediatorLiveData] instance that mirrors the receiver [LiveData] while its
 * [guardian] is `true`. When the receiver emits, its value is forwarded if the [guardian]
 * currently holds `true`, otherwise `null` is set. When the [guardian] changes, the receiver's
 * current value is set if the [guardian] is `true`, otherwise `null`.
 *
 * @param guardian The [LiveData] guardian deciding whether the receiver's value is visible.
 * @see [MediatorLiveData]
 * @see [MediatorLiveData.addSource]
 */
fun <T> LiveData<T>.gatedLiveData(guardian: LiveData<Boolean>): LiveData<T> =
  MediatorLiveData<T>().apply {
    addSource(this@gatedLiveData) {
      // A guardian with no value yet counts as closed, so null is emitted.
      value = if (guardian.value == true) it else null
    }
    addSource(guardian) {
      // Reopening republishes the receiver's current value; closing clears the output to null.
      value = if (it == true) this@gatedLiveData.value else null
    }
  }
