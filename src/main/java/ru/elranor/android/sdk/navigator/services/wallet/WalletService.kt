/*
 * Fetches the payment methods for a station and order kind at the user's last known location, and
 * sends the chosen payment to the client API. Each response to getPaymentMethods may update
 * countryCode from a response header, so that value is only meaningful after a call. Dependencies
 * default to shared SDK objects, and the client API is cast from the SDK component.
 */
package ru.elranor.android.sdk.navigator.services.wallet

import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler as TankerApiExceptionHandler
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.network.exception.TankerApiException
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import ru.elranor.android.sdk.navigator.models.response.PaymentsResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider

class WalletService(
    private val locationProvider: LocationProvider = LocationProvider(),
    private val authProvider: AuthProvider = AuthProviderImpl,
    val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi,
    private val apiExceptionHandler: TankerApiExceptionHandler = TankerApiExceptionHandler()
) {

    /**
     * This stays null until a response carries the country-code header. A header of "7" gives 7,
     * while a value that does not parse, such as "ru", sets it back to null.
     */
    var countryCode: Int? = null
        private set

    /** The payment SDK settings that a new card is bound with; without them the signed-in account is the payer. */
    var bindingParams: TankerPaymentSdkSettings? = null

    @Throws(TankerApiException::class)
    suspend fun getPaymentMethods(stationId: String?, orderKind: OrderKind?): PaymentsResponse {
        val orderLocation = locationProvider.getLastUserLocation()

        val response = clientApi.payments(
            stationId,
            orderKind,
            orderLocation.latitude,
            orderLocation.longitude
        )
        // The country code is only updated when the header is present
        response.headers()[Constants.HttpHeader.XCountryCode.rawValue]?.let {
            // The header is read before the status check, so an error response can still change
            // countryCode.
            countryCode = it.toIntOrNull()
        }
        val paymentMethods =
            if (response.isSuccessful) response.body() else null
        // A non-successful response and a successful one with a null body both end in the
        // handler's exception being thrown.
        return paymentMethods ?: throw apiExceptionHandler.handle(response)
    }

    /**
     * A request is sent only when the id is present and not blank, the user is authorized and the
     * type is present. Otherwise the call returns without doing anything; for example, an id of "
     * " sends nothing.
     */
    suspend fun selectPayment(payment: Payment) {
        payment
            .id?.let { id ->
                if (id.isBlank()) null
                else if (authProvider.isAuthorized().not()) null
                else id
            }
            ?.let { id ->
                payment.type?.let { paymentType ->
                    clientApi.setPayment(paymentType, id)
                }
            }
    }

}
