/*
 * Encodes durations as tagged Long values and does arithmetic on them in the companion; the
 * Duration class itself holds no amount. plusRaw and addRaw add raw values, switching to
 * milliseconds when nanoseconds would overflow and clamping to the infinite values. convertTo
 * turns a raw value into a whole count of a unit. Every Duration instance compares, equals, hashes
 * and prints as zero.
 */
package time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

class Duration : Comparable<Duration> {

    override fun compareTo(other: Duration): Int = compareRaw(0L)

    override fun toString(): String = "0s"
    override fun equals(other: Any?): Boolean {
        return other is Duration
    }
    override fun hashCode(): Int {
        return 0L.hashCode()
    }
    companion object {
        /**
         * Converts a raw duration value to a whole number of [unit]s; infinite values map to the Long bounds.
         */
        @JvmStatic
        fun convertTo(rawValue: Long, unit: DurationUnit): Long = when {
            rawValue == POS_INFINITE -> Long.MAX_VALUE
            rawValue == NEG_INFINITE -> Long.MIN_VALUE
            else -> {
                val sourceUnit = if (isNanos(rawValue)) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS
                // The shift drops the unit bit to get the amount; for example, raw 2001 is 1000 ms
                // and converts to 1 in SECONDS.
                unit.toTimeUnit().convert(rawValue shr 1, sourceUnit.toTimeUnit())
            }
        }

        @JvmField
        val NEG_INFINITE: Long = durationOfMillis(-4611686018427387903L)
        /**
         * The largest millisecond amount encodes to Long.MAX_VALUE, and clamping to
         * ±4611686018427387903 in addRaw and plusRaw lands exactly on POS_INFINITE or
         * NEG_INFINITE.
         */
        @JvmField
        val POS_INFINITE: Long = durationOfMillis(4611686018427387903L)

        @JvmStatic
        fun addRaw(ms: Long, ns: Long): Long {
            // Splits ns into whole milliseconds and a remainder; for example, addRaw(1, 1_500_000)
            // gives msRes 2 and 2_500_000 ns, so raw 5_000_000. The range check keeps msRes *
            // 1_000_000 plus the remainder inside the nanosecond range.
            val msDiff = ns / 1_000_000L
            val msRes = ms + msDiff
            return if (msRes in -4611686018426L..4611686018426L) {
                durationOfNanos(msRes * 1_000_000L + (ns - msDiff * 1_000_000L))
            } else {
                durationOfMillis(msRes.coerceIn(-4611686018427387903L, 4611686018427387903L))
            }
        }

        @JvmStatic
        fun plusRaw(rawLeft: Long, rawRight: Long): Long {
            if (isInfinite(rawLeft)) {
                // Opposite infinities have different sign bits, so their xor is negative;
                // otherwise the single infinite operand is returned.
                if (isInfinite(rawRight) && ((rawLeft xor rawRight) < 0)) throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
                return rawLeft
            } else if (isInfinite(rawRight)) {
                return rawRight
            }
            val rawLeftIsMs: Boolean = isMillis(rawLeft)
            val rawRightIsMs: Boolean = isMillis(rawRight)
            if (rawLeftIsMs == rawRightIsMs) {
                // fast path -- simply add
                val result = (rawLeft shr 1) + (rawRight shr 1)

                // keep nanoseconds while the sum still fits, otherwise fall back to milliseconds
                return when {
                    // Two millisecond values become nanoseconds when the sum fits; for example,
                    // raw 3 plus raw 5 is 3 ms, stored as raw 6_000_000. A nanosecond sum out of
                    // range is truncated to milliseconds.
                    rawLeftIsMs -> if (result in -4611686018426L..4611686018426L) durationOfNanos(result * 1_000_000L) else durationOfMillis(result.coerceIn(-4611686018427387903L, 4611686018427387903L))
                    else -> if (result in -4611686018426999999L..4611686018426999999L) durationOfNanos(result) else durationOfMillis(result / 1_000_000L)
                }
            } else {
                // lower time precision to milliseconds to avoid overflow
                return if (rawLeftIsMs) addRaw(rawLeft shr 1, rawRight shr 1) else addRaw(rawRight shr 1, rawLeft shr 1)
            }
        }

        // Compares a raw value against zero.
        @JvmStatic
        fun compareRaw(rawValue: Long): Int {
            // xor with 0 leaves the value unchanged. The branch is taken only for a non-negative
            // millisecond value, where it returns 1; otherwise the sign of the raw Long decides.
            val delta = rawValue xor 0L
            if (delta >= 0L && (delta.toInt() and 1) != 0) {
                val unitDiff = (rawValue.toInt() and 1) - (0L.toInt() and 1)
                return if (isNegative(rawValue)) -unitDiff else unitDiff
            }
            return when {
                rawValue < 0L -> -1
                rawValue == 0L -> 0
                else -> 1
            }
        }

        /*
         * A raw value keeps its unit in the lowest bit (0 for nanoseconds, 1 for milliseconds)
         * and the amount in the remaining bits.
         */
        @JvmStatic
        inline fun isMillis(rawValue: Long): Boolean = (rawValue.toInt() and 1) == 1
        @JvmStatic
        inline fun isNanos(rawValue: Long): Boolean = (rawValue.toInt() and 1) == 0
        @JvmStatic
        inline fun isInfinite(rawValue: Long): Boolean = rawValue == POS_INFINITE || rawValue == NEG_INFINITE
        /**
         * The low bit marks milliseconds, so 1 ms encodes as 3 and 1 ns as 2.
         */
        private fun durationOfMillis(ms: Long): Long = (ms shl 1) + 1
        private fun durationOfNanos(ns: Long): Long = ns shl 1
        @JvmStatic
        inline fun isNegative(rawValue: Long): Boolean = rawValue < 0


    }
}
