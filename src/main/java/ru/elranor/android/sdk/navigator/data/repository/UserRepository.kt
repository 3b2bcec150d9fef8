/*
 * Fetches the current user's loyalty cards, discounts and settings from the client API, sending
 * the user's last known location with each request. Every method first reads the location from
 * LocationProvider and then calls the matching ClientApi endpoint. Only the added-cards call
 * checks the raw Retrofit response and turns a failure into an exception through
 * ApiExceptionHandler. With the default arguments, TankerSdk.sdkComponent must be an SdkComponent,
 * or the cast fails when the repository is built.
 */
package ru.elranor.android.sdk.navigator.data.repository

import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import retrofit2.Response
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.AddedLoyalties
import ru.elranor.android.sdk.navigator.models.data.DiscountGroup
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler

class UserRepository(val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi,
                     val locationProvider: LocationProvider = LocationProvider(),
                     val apiExceptionHandler: ApiExceptionHandler = ApiExceptionHandler()
) {

    /**
     * Returns an empty string when no account is signed in or the account has no uid, so requests
     * still go out with an empty id.
     */
    fun getUserId(): String = AuthProviderImpl.account?.uid?.toString().orEmpty()

    suspend fun getAddedLoyaltyCards(): List<AddedLoyalties.Card> {
        val location = locationProvider.getLastUserLocation()
        val response: Response<AddedLoyalties> = clientApi.getAddedLoyaltyCards(
                getUserId(),
                location.latitude,
                location.longitude
        )
        return if (response.isSuccessful) {
            // A successful response with no body is also passed to the handler and thrown, so
            // callers never receive null.
            response.body()?.cards ?: throw apiExceptionHandler.handle(response)
        } else {
            throw apiExceptionHandler.handle(response)
        }
    }

    suspend fun getDiscounts(): List<DiscountGroup> {
        val location = locationProvider.getLastUserLocation()
        return clientApi.getDiscounts(
                getUserId(),
                location.latitude,
                location.longitude
        )
    }

    suspend fun getDiscountsLoyaltyCards(): List<DiscountGroup> {
        val location = locationProvider.getLastUserLocation()
        return clientApi.getDiscountsAndLoyaltyCards(
                getUserId(),
                location.latitude,
                location.longitude
        )
    }

    suspend fun getLoyaltyCards(): List<DiscountGroup> {
        val location = locationProvider.getLastUserLocation()
        return clientApi.getLoyaltyCards(
                getUserId(),
                location.latitude,
                location.longitude
        )
    }

    /**
     * Unlike the other calls, this sends the caller's id, which may be null, instead of
     * getUserId(), and also passes the payWithDebt flag.
     */
    suspend fun getSettings(id: String?, payWithDebt: Boolean): UserSettings {
        val location = locationProvider.getLastUserLocation()
        return clientApi.getSettings(
                id,
                location.latitude,
                location.longitude,
                payWithDebt
        )
    }
}
