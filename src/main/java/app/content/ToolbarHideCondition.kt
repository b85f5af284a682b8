/*
 * Reports true only when hide is false and both x1 and x2 equal 1.
 */
package app.content

class ToolbarHideCondition(
    private var hide: Boolean,
    private var x1: Int,
    private var x2: Int
) {

    operator fun invoke(): Boolean {
        return !hide && x1 == 1 && x2 == 1
    }

}
