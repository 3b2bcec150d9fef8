/*
 * Provides taximeter home data for the user's last known location and sends a new taximeter limit
 * to the server. Reading asks the location provider first, then hands its latitude and longitude
 * to the taxi repository. Writing wraps the value in a request and passes the client's response to
 * checkSuccess with the exception handler. No state is kept between calls.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home

import errors.ExceptionHandler
import network.checkSuccess
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.models.request.TaximeterHomeLimitRequest
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import taxi.TaxiRepository

internal class TaximeterHomeManager(
    private val clientApi: ClientApi,
    private val exceptionHandler: ExceptionHandler,
    private val locationProvider: LocationProvider,
    private val taxiRepository: TaxiRepository,
) {

    /** The server client that answers the limit's look-up. */
    val api: TankerPublicClientApi get() = TankerSdk.component.publicClientApi

    suspend fun getTaximeterHome(): Taximeter.Home {
        // The location is read again on every call, so the result follows the user's most recent
        // known position.
        val location = locationProvider.getLastUserLocation()
        return taxiRepository.getTaximeterHome(
            latitude = location.latitude,
            longitude = location.longitude
        )
    }

    suspend fun setTaximeterLimit(value: Double) {
        val request = TaximeterHomeLimitRequest(value)
        // Nothing is returned; the response is only passed on to checkSuccess.
        clientApi.setTaximeterLimit(request)
            .checkSuccess(exceptionHandler)
    }
}
