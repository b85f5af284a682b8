package site

/**
 * One site group of sites.json, with its location when it has both lat and lon.
 */
data class SiteGroup(
    val id: String,
    val title: String?,
    val location: Location?,
) {
    data class Location(
        val latitude: Double,
        val longitude: Double,
        val altitude: Float?,
    )
}
