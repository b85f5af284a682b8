package core

/**
 * What runs when an authentication starts and when it ends.
 */
class AuthenticationCallbacks(val onStart: () -> Unit, val onEnd: () -> Unit)
