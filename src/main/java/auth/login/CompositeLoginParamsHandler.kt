/*
 * Dispatches a LoginParams to the first handler in its list whose canHandle accepts it, so list
 * order decides which handler wins when several match. When none matches, handle only logs an
 * error.
 */
package auth.login

import logging.Log2

class CompositeLoginParamsHandler(
    private val handlers: List<LoginParamsHandler>
) : LoginParamsHandler {

    override fun canHandle(params: LoginParams): Boolean {
        return findHandler(params) != null
    }

    override fun handle(params: LoginParams) {
        val handler = findHandler(params)
        if (handler != null) {
            handler.handle(params)
        } else {
            Log2.error(
                "Cannot find LoginParamsHandler to handle " + "LoginParams(isSuccess=${params.isSuccess},loginAction='${params.loginAction}', authority='${params.authority}',loginUrlSuccessOrFailure=${params.loginUrlSuccessOrFailure},refererUrl=${params.refererUrl}, loginFromUrl=${params.loginFromUrl})"
            )
        }
    }

    private fun findHandler(params: LoginParams): LoginParamsHandler? {
        // Stops at the first match. An empty list yields null, so canHandle is then false.
        return handlers.firstOrNull { it.canHandle(params) }
    }
}
