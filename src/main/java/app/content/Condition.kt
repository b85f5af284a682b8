/*
 * A fun interface, so a lambda can supply its boolean test.
 */
package app.content

fun interface Condition {
    fun test(): Boolean
}
