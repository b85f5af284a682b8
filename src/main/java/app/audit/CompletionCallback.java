/*
 * Countdown callback: instances that share one AtomicInteger each decrement it when invoked, and
 * only the call that brings it to exactly zero runs next, if next is non-null.
 */
package app.audit;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class CompletionCallback implements Function0<Unit> {
    public final AtomicInteger remaining;
    public final Function0 next;

    public CompletionCallback(AtomicInteger remaining, Function0 next) {
        this.remaining = remaining;
        this.next = next;
    }

    @Override
    public final Unit invoke() {
        AtomicInteger r = remaining;
        Function0 n = next;
        // Calls past zero drive the count negative and never fire next again.
        if (r.decrementAndGet() == 0 && n != null) {
            n.invoke();
        }
        return Unit.INSTANCE;
    }
}
