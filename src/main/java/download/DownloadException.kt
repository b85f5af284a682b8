package download

/**
 * A download failure whose message can be shown to the user.
 */
class DownloadException(message: String) : Exception(message)
