package app.renvitro

/**
 * RenviTro plus editing of query parameters by key.
 */
interface MutableRenviTro : RenviTro {
    fun putParameter(key: String, value: String?)
    fun setNavigationParent(navigationParent: String)
}
