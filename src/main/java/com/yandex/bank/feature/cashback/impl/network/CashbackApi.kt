/*
 * Retrofit interface for the two cashback endpoints. Both are suspending POST calls with JSON
 * bodies that return the raw Response, so callers check the status themselves. The decision call
 * also sends the caller's idempotency token in a header.
 */
package com.yandex.bank.feature.cashback.impl.network

import com.yandex.bank.feature.cashback.impl.dto.requests.MakeCashbackPromoDecisionRequest
import com.yandex.bank.feature.cashback.impl.dto.requests.PromosRequest
import com.yandex.bank.feature.cashback.impl.dto.responses.MakeCashbackPromoDecisionResponse
import com.yandex.bank.feature.cashback.impl.dto.responses.PromosResponse
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface CashbackApi {

    @POST("v1/cashback/get_promos")
    suspend fun getPromos(@Body body: PromosRequest): Response<PromosResponse>

    @POST("v1/cashback/make_promo_decision")
    suspend fun makeCashbackPromoDecision(
        @Body body: MakeCashbackPromoDecisionRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Response<MakeCashbackPromoDecisionResponse>
}
