/*
 * Retrofit API with two suspend GET calls: one fetches a MasterPass order number, the other
 * fetches a token for a phone and plate number.
 */
package ru.elranor.android.masterpass.data

import retrofit2.http.GET
import retrofit2.http.Query
import ru.elranor.android.sdk.navigator.models.data.MasterPass

interface OpetService {

    @GET("user/payment/masterpass/order-number")
    suspend fun getOrderNumber(): MasterPass.OrderNumberResponse

    @GET("user/payment/masterpass/token")
    suspend fun getMasterPassToken(
        @Query("phone") phone: String,
        @Query("plateNumber") plateNumber: String
    ): MasterPass.TokenResponse
}
