package app.random2

import java.util.Random

/**
 * An IntSource that draws from the java.util.Random its subclass provides.
 */
abstract class RandomProvider : IntSource() {
    abstract fun getRandom(): Random

    override fun nextInt(): Int = getRandom().nextInt()
}
