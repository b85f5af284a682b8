/*
 * Persists, in shared preferences, which authorities need app locking and each one's timeout in
 * seconds, and publishes an observable lock result built from them. putLong and setAuthority
 * change only storage; the published result is rebuilt from storage only by lock() and reset to a
 * default AppLockResult by clear(). Reads of the result synchronize on this instance.
 */
package app.lock

import android.content.SharedPreferences
import androidx.databinding.BaseObservable
import app.binding.ObservableProperty
import app.entrypoint.GlobalPreferencesProvider
import app.lock.AppLockRepository.AppLockResult

internal class SharedPrefsAppLockRepository : BaseObservable(), AppLockRepository {

  private val sharedPrefs: () -> SharedPreferences = GlobalPreferencesProvider
  // 4 is the data-binding property id notified when the result changes
  private var currentAppLockResult: AppLockResult by ObservableProperty(
      4, buildResult(), null
  )

  @get:JvmName("lockStateValue")
  val lockState: AppLockResult
    get() = synchronized(this) { currentAppLockResult }

  override fun getLockState(): AppLockResult = lockState

  override fun getTimeoutMillis(): Long? = timeoutMillis

  /**
   * Smallest positive stored timeout across the listed authorities, converted from seconds to
   * milliseconds; for example, 30 and 120 give 30000. It is null when no authority has a timeout
   * above zero.
   */
  @get:JvmName("timeoutMillisValue")
  val timeoutMillis: Long?
    get() =
        authorities
            .mapNotNull { authority ->
              sharedPrefs()
                  .getLong(authority.timeoutKey, 0L)
                  .takeIf { it > 0L }
                  ?.let { authority to it }
            }
            .map { (_, timeout) -> timeout }
            .minOrNull()
            ?.let { it * 1000 }

  @Synchronized
  override fun clear() {
    val newResult = AppLockResult()
    synchronized(this) { currentAppLockResult = newResult }
  }

  override fun setAuthority(authority: String) {
    // Removes the authority's timeout and drops the authority from the saved set in one
    // asynchronous edit.
    sharedPrefs()
        .edit()
        .remove(authority.timeoutKey)
        .putStringSet(APP_LOCK_KGOAUTHORITIES, authorities.apply { remove(authority) })
        .apply()
  }

  override fun putLong(authority: String, timeout: Long) {
    sharedPrefs()
        .edit()
        .putLong(authority.timeoutKey, timeout)
        .putStringSet(APP_LOCK_KGOAUTHORITIES, authorities.apply { add(authority) })
        .apply()
  }

  override fun lock() {
    val newResult = buildResult()
    synchronized(this) { currentAppLockResult = newResult }
  }

  /**
   * The first argument is true when at least one authority is stored; names are sorted, so {b, a}
   * gives [a, b].
   */
  private fun buildResult(): AppLockResult =
      authorities.let { appAuthorities ->
        AppLockResult(appAuthorities.isNotEmpty(), appAuthorities.sorted().toList())
      }

  private val authorities: MutableSet<String>
    get() =
        sharedPrefs().getStringSet(APP_LOCK_KGOAUTHORITIES, null)?.toMutableSet() ?: mutableSetOf()

  private val String.timeoutKey: String
    get() = APP_LOCK_TIMEOUT_FORMAT.format(this)
}

/**
 * Shared preferences key for authorities that require locking.
 */
private const val APP_LOCK_KGOAUTHORITIES = "app-lock-kgoAuthorities"

/**
 * Shared preferences key format for tracking authority timeouts in seconds.
 */
private const val APP_LOCK_TIMEOUT_FORMAT = "app-lock-timeout-%s"
