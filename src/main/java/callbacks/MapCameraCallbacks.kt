package callbacks

import observers.LocationObserver

/** What the map camera does on the app's events: a location fix, a reset, a request to go to the user. */
interface MapCameraCallbacks : LocationObserver {
    fun onReset()

    fun moveToCurrentLocation()
}
