/*
 * Function type taking one contravariant parameter, returning R from invoke.
 */
package functions

import kotlin.Function

public interface Function1<in P1, out R> : Function<R> {
    public operator fun invoke(p1: P1): R
}
