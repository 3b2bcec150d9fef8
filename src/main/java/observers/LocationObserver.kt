package observers

import android.location.Location

/**
 * Receives the app's location fixes from LocationManager.
 */
interface LocationObserver {
    fun onLocationChanged(location: Location)

    fun onAuthorizationStatusChanged() {}

    fun onLocationUpdatesStarted() {}
}
