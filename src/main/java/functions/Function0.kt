/*
 * Function type with no parameters, returning R from invoke.
 */
package functions

import kotlin.Function

public interface Function0<out R> : Function<R> {
    public operator fun invoke(): R
}
