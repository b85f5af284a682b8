/*
 * Open unchecked exception whose constructors forward message and cause to RuntimeException.
 */
package app.support

open class AppRuntimeException : RuntimeException {
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor() : super()
    constructor(message: String?) : super(message)
}
