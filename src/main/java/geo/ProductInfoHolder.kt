package geo

import com.yandex.plus.home.api.location.GeoPoint

/** Gives the host's last known location, null when it has none. */
interface ProductInfoHolder {
    fun getGeoLocation(): GeoPoint?
}
