package ru.elranor.android.sdk.navigator.utils

import android.location.Location
import android.location.LocationManager
import ru.elranor.android.sdk.navigator.TankerSdk

/** The user's last known location from the host (TankerSdk.locationProvider), or a blank one at 0, 0. */
class LocationProvider {
    fun getLastUserLocation(): Location = TankerSdk.locationProvider.invoke() ?: Location(LocationManager.PASSIVE_PROVIDER)
}
