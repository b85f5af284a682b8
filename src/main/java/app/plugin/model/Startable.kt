/*
 * A contract for anything that starts through a single call that takes no arguments.
 */
package app.plugin.model

interface Startable {
    fun start()
}
