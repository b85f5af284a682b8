package app.random2

import java.util.Random

/** One java.util.Random per thread, made on the thread's first [get]. */
class ThreadLocalRandomStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
