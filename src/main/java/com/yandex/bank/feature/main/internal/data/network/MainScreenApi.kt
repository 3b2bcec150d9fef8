/*
 * Declares the Retrofit calls behind the products screen. Each is a POST whose reply comes as an
 * OldDataWithStatusResponse inside a Result, so callers handle both a failed call and a status
 * from the server.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.feature.main.internal.data.network.dto.CardsEntryPointDto
import com.yandex.bank.feature.main.internal.data.network.dto.GetRecommendOffersRequest
import com.yandex.bank.feature.main.internal.data.network.dto.RecommendOffersSuccessData
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenProductsRequest
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenProductsResponse
import com.yandex.bank.feature.main.internal.data.network.dto.MarkEventRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The bank server's products screen. */
internal interface MainScreenApi {

    /**
     * Sends the device and NFC info; the reply carries the products and the screen's items.
     */
    @POST("v1/products/get_screen")
    suspend fun screenProducts(@Body request: ScreenProductsRequest): Result<OldDataWithStatusResponse<ScreenProductsResponse>>

    /**
     * No body is sent; the reply may carry a notification with an id and an action.
     */
    @POST("v1/cards/get_entry_point")
    suspend fun getUserCardsEntryPoint(): Result<OldDataWithStatusResponse<CardsEntryPointDto>>

    /**
     * Takes the same device info as the products request; each offer in the reply carries raw div
     * JSON.
     */
    @POST("v1/offers/get_recommended")
    suspend fun getRecommendOffers(@Body request: GetRecommendOffersRequest): Result<OldDataWithStatusResponse<RecommendOffersSuccessData>>

    /** Marks a notification of the server's as read by the user. */
    @POST("v1/events/mark_read")
    suspend fun markEventAsRead(
        @Header("X-Idempotency-Token") idempotencyToken: String,
        @Body request: MarkEventRequest
    ): Result<OldDataWithStatusResponse<Any>>
}
