package content.error

/**
 * Reports an error met while showing content. onDismiss is run when the report asks for the
 * content's screen to be closed (for a modal dialog: the dialog is dismissed).
 */
fun interface ErrorHandler {
    suspend fun handle(error: Throwable, onDismiss: (() -> Unit)?)
}
