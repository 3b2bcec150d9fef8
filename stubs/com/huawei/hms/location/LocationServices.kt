// Stand-in for Huawei's location services (com.huawei.hms.location), backed by the device's own
// android.location providers: the fused client answers the last known fix and requested updates from
// them, and the settings client reports RESOLUTION_REQUIRED (with an intent to the location settings)
// while location is off.
package com.huawei.hms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException

object LocationSettingsStatusCodes {
    const val SUCCESS = 0
    const val RESOLUTION_REQUIRED = 6
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}

class LocationSettingsRequest private constructor(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }
        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse

class SettingsClient internal constructor(private val context: Context) {
    /**
     * Ignores the request: it passes whenever location is on, whereas Huawei's settings client
     * checks the requested priorities against the device's settings.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> = Task<LocationSettingsResponse>().also {
        val manager = context.getSystemService(LocationManager::class.java)
        if (manager != null && manager.isLocationEnabled) return@also it.setResult(LocationSettingsResponse())
        val intent = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        it.setException(ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", intent))
    }
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val manager get() = context.getSystemService(LocationManager::class.java)
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    val lastLocation: Task<Location>
        @SuppressLint("MissingPermission") get() = Task<Location>().also { task ->
        val fix = try {
            manager?.getProviders(true).orEmpty().mapNotNull { manager?.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            return@also task.setException(ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, e.message ?: "no permission"))
        }
        if (fix != null) task.setResult(fix) else task.setException(ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No last known location"))
    }

    /** Hands each fix of the enabled providers to the callback, until the request's number of updates is reached. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> = Task<Void>().also { task ->
        var left = request.numUpdates
        val listener = LocationListener { fix ->
            if (left <= 0) return@LocationListener
            left--
            if (left == 0) removeLocationUpdates(callback)
            callback.onLocationResult(LocationResult(listOf(fix)))
        }
        try {
            (manager?.getProviders(true).orEmpty() - LocationManager.PASSIVE_PROVIDER).forEach { manager!!.requestLocationUpdates(it, request.interval, 0f, listener, looper) }
            listeners[callback] = listener
            task.setResult(null)
        } catch (e: SecurityException) {
            task.setException(ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, e.message ?: "no permission"))
        }
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Task<Void>().also {
        listeners.remove(callback)?.let { listener -> manager?.removeUpdates(listener) }
        it.setResult(null)
    }
}

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic fun getSettingsClient(context: Context) = SettingsClient(context)
}
