package app.content

import app.renvitro.RenviTroCreator

/**
 * The link suppliers of [RenviTroCreator], read for building links directly: each getter throws
 * while its supplier is unset, as the callers check [isInitialized] first.
 */
internal object RenviTroConfig {
    fun isInitialized(): Boolean = RenviTroCreator.getAppUrl != null && RenviTroCreator.getBaseUrl != null

    val getAppUrl: () -> String
        get() = RenviTroCreator.getAppUrl
            ?: throw UninitializedPropertyAccessException("lateinit property getAppUrl has not been initialized")

    val getBaseUrl: () -> String
        get() = RenviTroCreator.getBaseUrl
            ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized")

    val getApplicationId: () -> String
        get() = RenviTroCreator.getApplicationId
            ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
}
