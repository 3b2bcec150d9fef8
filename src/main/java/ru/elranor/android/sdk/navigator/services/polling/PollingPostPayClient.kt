package ru.elranor.android.sdk.navigator.services.polling

import android.location.Location
import android.location.LocationManager

import ru.elranor.android.sdk.navigator.di.SdkComponent

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.ColumnStatusResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class PollingPostPayClient {
    private val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi
    private val tankerSdk: TankerSdk = TankerSdk

    /**
     * The flow is cold: every collector starts its own polling loop.
     */
    fun pollingOffers(orderBuilder: OrderBuilder): Flow<ColumnStatusResponse> {
        return flow {
            // The loop ends once the collecting coroutine is cancelled. Cancellation thrown by
            // the request is caught by runCatching, so this check is what stops the loop.
            while (currentCoroutineContext().isActive) {
                // With no location, a blank Location is sent, whose latitude and longitude are
                // 0.0.
                val location: Location = tankerSdk.locationProvider.invoke() ?: Location(LocationManager.PASSIVE_PROVIDER)
                // A failed request is ignored; polling goes on after the delay.
                runCatching {
                    // A null stationId throws here and is swallowed like any failed request.
                    val response = clientApi.getOfferPostpay(
                        orderBuilder.orderId,
                        orderBuilder.stationId!!,
                        orderBuilder.column,
                        location.latitude,
                        location.longitude,
                        orderBuilder.carInfo?.number,
                        orderBuilder.masterPassUserPhone,
                    )
                    response
                }.onSuccess { emit(it) }
                // Fixed five-second gap between requests, failures included.
                delay(5_000)
            }
        }
    }
}
