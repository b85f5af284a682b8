/*
 * Observable contract for app lock state: it reports lock state and authorities, and it can lock,
 * clear, store long values and take a timeout and an authority.
 */
package app.lock

import androidx.databinding.Observable

interface AppLockRepository : Observable {
    data class AppLockResult(
        val isLocked: Boolean = false,
        val kgoAuthorities: List<String> = emptyList()
    )

    fun getLockState(): AppLockResult

    fun lock()
    fun clear()

    fun getTimeoutMillis(): Long?

    fun putLong(key: String, value: Long)

    fun setAuthority(authority: String)
}
