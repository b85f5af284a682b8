package app.utils

import java.time.Duration
import kotlin.time.toKotlinDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Never completes; each period starts after the collector has handled the previous tick.
 */
fun ticker(initialDelay: Duration, period: Duration): Flow<Unit> = flow {

    //Initial delay to wait before emitting an element
    delay(initialDelay.toKotlinDuration())
    emit(Unit)

    //Emit an element after every period
    while (true) {
        delay(period.toKotlinDuration())
        emit(Unit)
    }
}
