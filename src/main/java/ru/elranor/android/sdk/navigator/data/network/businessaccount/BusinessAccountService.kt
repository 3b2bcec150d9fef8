/*
 * Declares the Retrofit endpoints of the business account API as suspend functions. All inputs
 * travel as query parameters, with no request body.
 */
package ru.elranor.android.sdk.navigator.data.network.businessaccount

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import ru.elranor.android.sdk.navigator.models.data.BusinessAccount

internal interface BusinessAccountService {

    @GET("business")
    suspend fun getInfo(): BusinessAccount.Info

    @GET("business/users")
    suspend fun getUsers(): BusinessAccount.UserResponse

    /**
     * The query key is id but the value passed is a phone number, and inviteUser and setUserInfo
     * use the same id key for it.
     */
    @DELETE("business/user")
    suspend fun deleteUser(
        @Query("id") phone: String
    )

    /**
     * Retrofit leaves out null query parameters, so a null day or month limit is not sent at all.
     */
    @POST("business/limit")
    suspend fun setLimit(
        @Query("kind") type: BusinessAccount.LimitType,
        @Query("day") dayLimit: Double?,
        @Query("month") monthLimit: Double?
    )

    @POST("business/user")
    suspend fun inviteUser(
        @Query("id") phone: String,
        @Query("name") name: String
    )

    /**
     * Shares POST business/user with inviteUser and adds only dayLimit and monthLimit, so a call
     * with both limits null sends the same request as inviteUser.
     */
    @POST("business/user")
    suspend fun setUserInfo(
        @Query("id") phone: String,
        @Query("name") name: String,
        @Query("dayLimit") dayLimit: Double?,
        @Query("monthLimit") monthLimit: Double?
    )

    @POST("business/email")
    suspend fun setEmail(
        @Query("value") email: String
    )

    @POST("business/name")
    suspend fun setAccountName(
        @Query("value") name: String
    )

    @POST("business/payment-method")
    suspend fun setPaymentMethod(
        @Query("cardId") cardId: String
    )
}
