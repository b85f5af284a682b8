package app.renvitro

/**
 * Builds links for the app. The application sets the three URL suppliers once at start-up, before
 * any link is created.
 */
object RenviTroCreator {
    @JvmField
    var getAppUrl: (() -> String)? = null

    @JvmField
    var getBaseUrl: (() -> String)? = null

    @JvmField
    var getApplicationId: (() -> String)? = null

    /**
     * Told (source, message, cause) when a link cannot be parsed; the application sets it to its
     * error logger.
     */
    @JvmField
    var errorHandler: ((Any, String, Throwable) -> Unit)? = null

    /**
     * Throws until the app and base URL suppliers are set. Returns null for a null URL or one that
     * cannot be parsed.
     */
    @JvmStatic
    fun create(url: String?): MutableRenviTro? {
        val getAppUrl = getAppUrl
        val getBaseUrl = getBaseUrl
        if (getAppUrl == null || getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val getApplicationId = getApplicationId
            ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
        // A RenviTroImpl whose URL did not parse has no type.
        return url?.let { RenviTroImpl(it, getAppUrl, getBaseUrl, getApplicationId) }?.takeIf { it.type != null }
    }
}
