/*
 * Hands out whatever Random its ThreadLocalRandomStorage returns on each call.
 */
package app.random2

import java.util.Random

class ThreadLocalRandomSource : RandomProvider() {
    private val storage = ThreadLocalRandomStorage()
    override fun getRandom(): Random = storage.get()
}
