/*
 * Declares the Retrofit endpoints of the car recall service, one adding a car by VIN id and one
 * searching by license plate. Both return the raw Response, so the caller reads the status code
 * and maps failures itself.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

internal interface CarInfoApi {

    object Constants {
        const val BASE_URL = "https://api.cars.example/1.0/recalls/"
        const val VIN_ID_PARAMETER = "vin_code_id"
        const val SUBSCRIBE_PARAMETER = "subscribe"
        const val NUMBER_PARAMETER = "license_plate"
        const val AUTH_HEADER = "x-authorization"
        const val OAUTH_HEADER = "x-yandex-oauth"
        const val AUTH_HEADER_VALUE = "Vertis YOUR_API_KEY"
    }

    /**
     * The header and subscribe arguments have defaults, so callers pass only token and vinId by
     * name, and the subscribe flag is sent as false.
     */
    @POST("vehicle")
    suspend fun addCar(
        @Header(Constants.AUTH_HEADER) authHeader: String = Constants.AUTH_HEADER_VALUE,
        @Query(Constants.SUBSCRIBE_PARAMETER) isSubscribe: Boolean = false,
        @Header(Constants.OAUTH_HEADER) token: String,
        @Query(Constants.VIN_ID_PARAMETER) vinId: String
    ): Response<AddCarResponse>

    /**
     * The plate goes in the license_plate query, and the info comes wrapped in SearchCarResponse.
     */
    @GET("vehicle/info")
    suspend fun searchCar(
        @Header(Constants.AUTH_HEADER) authHeader: String = Constants.AUTH_HEADER_VALUE,
        @Header(Constants.OAUTH_HEADER) token: String,
        @Query(Constants.NUMBER_PARAMETER) carNumber: String
    ): Response<SearchCarResponse>
}
