package geo

/** The host's last known position (null while unknown), sent with the pay SDK's requests. */
data class GeoLocation(val latitude: Double?, val longitude: Double?)

/** The current position for the pay SDK's requests. */
fun interface GeoLocationProvider {
    fun getGeoLocation(): GeoLocation
}
