/*
 * Reads the host-supplied last known location through TankerSdk.locationProvider and copies its
 * latitude, longitude and accuracy into a plain value. The suspend wrapper does this read on the
 * main thread.
 */
package ru.elranor.android.sdk.navigator.utils

import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.elranor.android.sdk.navigator.TankerSdk

class LocationProvider {

    /**
     * The accuracy is taken from Location.accuracy, which is in metres, so a location with no
     * accuracy set gives 0.
     */
    data class UserLocation(val latitude: Double, val longitude: Double, val accuracy: Float)

    suspend fun lastUserLocation(): UserLocation {
        /**
         * Switching to the main dispatcher means the host lambda is always invoked on the main
         * thread, whatever dispatcher the caller is on.
         */
        return withContext(Dispatchers.Main) {
            val location: Location = getLastUserLocation()
            return@withContext UserLocation(location.latitude, location.longitude, location.accuracy)
        }
    }

    /** The user's last known location from the host (TankerSdk.locationProvider), or a blank one at 0, 0. */
    fun getLastUserLocation(): Location = TankerSdk.locationProvider.invoke() ?: Location(LocationManager.PASSIVE_PROVIDER)
}
