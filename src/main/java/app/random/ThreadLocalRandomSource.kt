package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import app.random2.a_2

class ThreadLocalRandomSource : a_2() {
    override fun b(): Random {
        // Returns the calling thread's generator, so it should not be handed to other threads.
        return ThreadLocalRandom.current()
    }

}
