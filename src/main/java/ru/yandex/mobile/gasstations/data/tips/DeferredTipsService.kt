/*
 * Asks the promo banner endpoint for deferred tips at the current location and drops tips whose
 * orderId is already stored. setRefueledSelf runs in the application scope, so the call is not
 * tied to the caller.
 */
package ru.yandex.mobile.gasstations.data.tips

import deferredtips.DeferredTipsStorage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.models.response.DeferredTips
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.yandex.mobile.gasstations.services.location.LocationManager
import scope.ApplicationScope

class DeferredTipsService(
    private val applicationScope: ApplicationScope,
    private val clientApi: ClientApi,
    private val locationManager: LocationManager,
    val storage: DeferredTipsStorage
) {

    suspend fun check(): DeferredTips? {
        // Falls back to (0, 0) when the current location is unknown
        val location = locationManager.currentLocation()
            ?.let {
                it.latitude to it.longitude
            } ?: (0.0 to 0.0)
        // Null when the response has no body, no deferredTips, or an already stored orderId.
        return clientApi.getPromoBanner(
            location.first,
            location.second,
            null
        ).body()?.deferredTips?.takeIf { it.orderId !in storage.getOrderIds() }
    }

    fun setRefueledSelf(orderId: String) {
        applicationScope.launch {
            // Other failures are ignored, but cancellation is rethrown so the coroutine still
            // stops.
            runCatching {
                clientApi.refueledSelf(orderId)
            }.onFailure { if (it is CancellationException) throw it }
        }
    }
}
