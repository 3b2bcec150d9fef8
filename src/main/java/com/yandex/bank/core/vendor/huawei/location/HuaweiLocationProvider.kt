/*
 * Supplies device location and location-settings checks through the HMS location client for the
 * LocationProvider contract. tryGetSettingsIntent asks the settings client whether one
 * high-accuracy fix is possible and returns a resolution intent only when the user can fix the
 * settings. getLastKnownLocation tries the cached fix first and falls back to a one-shot update
 * request. HMS Task results are turned into coroutine suspensions by the private awaitTask
 * extension, and requestSingleLocation bridges its LocationCallback the same way, while
 * isLocationEnabled asks the platform LocationManager instead of HMS.
 */
package com.yandex.bank.core.vendor.huawei.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.core.location.LocationManagerCompat
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsStatusCodes
import di.b_2
import di.e
import kotlinx.coroutines.suspendCancellableCoroutine
import location.LatLng
import location.LocationProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HuaweiLocationProvider(
    private val context: Context,
) : LocationProvider {
    /**
     * Runs each submitted Runnable synchronously on the calling thread.
     */
    object DirectExecutor : Executor {
        override fun execute(r: Runnable) = r.run()
    }

    /**
     * Created once from the constructor context and shared by the cached read, the update request
     * and the removal on cancellation.
     */
    private val locationClient = LocationServices.getFusedLocationProviderClient(context)

    override suspend fun tryGetSettingsIntent(): PendingIntent? {
        // Describes the same one-update, high-accuracy request that requestSingleLocation issues,
        // so the settings check matches the later request.
        val locationSettingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.create()
                    .setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            )
            .build()

        return try {
            val settingsTask = LocationServices
                .getSettingsClient(context)
                .checkLocationSettings(locationSettingsRequest)
            // Completing without an exception means the settings already allow the request, so no
            // intent is needed.
            settingsTask.awaitTask()
            null
        } catch (ex: ApiException) {
            // Only RESOLUTION_REQUIRED yields an intent, and only when the exception is a
            // ResolvableApiException; other ApiExceptions give null, and other throwables
            // propagate to the caller.
            if (ex.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                (ex as? ResolvableApiException)?.resolution
            } else {
                null
            }
        }
    }

    override suspend fun getLastKnownLocation(): LatLng? {
        return try {
            // A failed task, or a null cached fix throwing on the property access, sends control
            // to the live request below.
            val lastLocationFromCache = locationClient.lastLocation.awaitTask()
            LatLng(lastLocationFromCache.latitude, lastLocationFromCache.longitude)
        } catch (e: Throwable) {
            try {
                requestSingleLocation()
            } catch (e: Throwable) {
                // Failures of both attempts end as null, so callers get no location rather than an
                // exception.
                null
            }
        }
    }

    /**
     * No permission check is made here; the annotation only silences lint for
     * requestLocationUpdates.
     */
    @SuppressLint("MissingPermission")
    private suspend fun requestSingleLocation(): LatLng {
        return suspendCancellableCoroutine<LatLng> { continuation ->
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult?) {
                    val loc = result?.lastLocation
                    // Only one update is requested, so a result without lastLocation fails the
                    // suspension instead of waiting for another.
                    if (loc != null) {
                        continuation.resume(LatLng(loc.latitude, loc.longitude))
                    } else {
                        continuation.resumeWithException(IllegalStateException("No location available"))
                    }
                }
            }
            // Registered before the request, so a coroutine cancelled while waiting removes the
            // callback and stops the pending update.
            continuation.invokeOnCancellation { locationClient.removeLocationUpdates(callback) }
            // The returned task only reports whether registration failed; the fix itself arrives
            // through the callback on the main looper, and isActive prevents resuming a
            // continuation that the callback or a cancellation has already settled.
            locationClient.requestLocationUpdates(
                LocationRequest.create()
                    .setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                callback,
                Looper.getMainLooper()
            ).addOnFailureListener { ex ->
                if (continuation.isActive) {
                    continuation.resumeWithException(ex)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> Task<T>.awaitTask(): T {
        val task = this
        // The cast throws ClassCastException for any Task that is not an e.
        val taskImpl = this as e<T>

        // Reads the completion flag under the task's lock
        val isComplete = synchronized(taskImpl.a) { taskImpl.b }
        // A finished task is settled without suspending: its exception is rethrown first, then a
        // set taskImpl.c raises CancellationException, otherwise the result is returned.
        if (isComplete) {
            val ex = this.exception
            if (ex != null) {
                throw ex
            }

            if (taskImpl.c) {
                throw CancellationException("Task $task was cancelled normally.")
            }

            return task.result
        }

        // For a pending task, the wrapped listener mirrors the branch above: it resumes with the
        // result, resumes with the exception, or cancels the coroutine.
        return suspendCancellableCoroutine { cont ->
            taskImpl.d(b_2(OnCompleteListener<T> {
                val exception = it.exception
                if (exception == null) {
                    if ((it as e<*>).c) {
                        cont.cancel()
                    } else {
                        cont.resume(it.result as T)
                    }
                } else {
                    cont.resumeWithException(exception)
                }
            }))
        }
    }

    /**
     * Reads the platform setting without going through the HMS client.
     */
    override fun isLocationEnabled(): Boolean {
        return LocationManagerCompat.isLocationEnabled(context.getSystemService(LocationManager::class.java))
    }
}
