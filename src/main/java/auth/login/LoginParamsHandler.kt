/*
 * Contract for login-result handlers: canHandle selects, and handle acts on the params.
 */
package auth.login

interface LoginParamsHandler {
    fun canHandle(params: LoginParams): Boolean
    fun handle(params: LoginParams)
}
