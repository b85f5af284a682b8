package location

/**
 * The cast selects the cause constructor; message and cause both stay null unless a subclass overrides message.
 */
sealed class LocationException : Exception(null as Throwable?) {
    object UnknownLocationError : LocationException()
    object LocationDisabled : LocationException()
    object ResolutionRequired : LocationException()
    class PermissionDenied(override val message: String, val permissions: List<String>) : LocationException()
    object ServicesUnavailable : LocationException()
}
