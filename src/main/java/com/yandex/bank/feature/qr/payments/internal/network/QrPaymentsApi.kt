package com.yandex.bank.feature.qr.payments.internal.network

import com.yandex.bank.feature.qr.payments.internal.network.dto.delete.DeleteSubscriptionRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.delete.DeleteSubscriptionResponse
import com.yandex.bank.feature.qr.payments.internal.network.dto.list.GetSubscriptionsRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.list.GetSubscriptionsResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The server's QR payment subscriptions. */
internal interface QrPaymentsApi {
    @POST("v1/qr/get_subscriptions")
    suspend fun getSubscriptions(@Body request: GetSubscriptionsRequest): Result<GetSubscriptionsResponse>

    @POST("v1/qr/delete_subscription")
    suspend fun deleteSubscription(@Body request: DeleteSubscriptionRequest): Result<DeleteSubscriptionResponse>
}
