/*
 * Hands out the calling thread's ThreadLocalRandom as this provider's Random.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import app.random2.RandomProvider

class ThreadLocalRandomSource : RandomProvider() {
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }

}
