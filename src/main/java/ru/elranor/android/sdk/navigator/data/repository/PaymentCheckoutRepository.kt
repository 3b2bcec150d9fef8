/*
 * Fetches a payment checkout and corporate vehicle info from the client API, and turns failed
 * responses into exceptions. Both methods return the body only when the call succeeded and the
 * body is present, and throw otherwise. The shared ApiExceptionHandler builds the exception,
 * except for one checkout code.
 */
package ru.elranor.android.sdk.navigator.data.repository

import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.data.network.exception.PaymentCheckoutColumnFreeException
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class PaymentCheckoutRepository(
    private val clientApi: ClientApi,
    private val apiExceptionHandler: ApiExceptionHandler
) {

    suspend fun getCheckout(
        orderId: String,
        cardId: Int,
        orderType: OrderType?,
        volume: Double?,
        fuelType: String?,
        station: String?,
        promoCode: String?,
        giftToken: String?,
        amount: Double?,
        liters: Double?,
        giftUsed: Boolean,
        sbpFee: Double?,
        tips: Int?,
        preview: Boolean,
        split: Boolean,
        comment: String?
    ): PaymentCheckout {
        val response = clientApi.getPaymentCheckout(
            orderId,
            cardId,
            orderType,
            volume,
            fuelType,
            station,
            promoCode,
            giftToken,
            amount,
            liters,
            giftUsed,
            sbpFee,
            tips,
            preview,
            split,
            comment
        )
        // A successful response with no body also falls through to the throw, where its code, for
        // example 200, goes to apiExceptionHandler.
        return response.body()
            .takeIf {
                response.isSuccessful
            } ?: throw when (response.code()) {
            // 409 maps to PaymentCheckoutColumnFreeException whatever the body holds.
            409 -> PaymentCheckoutColumnFreeException
            else -> apiExceptionHandler.handle(response)
        }
    }

    suspend fun getVehiclesInfo(
        cardId: String,
        orderType: String = "",
        branchId: Int = 0,
        columnId: Int = 0,
        query: String? = null,
        limit: Int? = null,
        offset: Int? = null,
    ): CorpVehiclesInfo {

        // Defaults are sent as they are: an empty orderType, zero branch and column ids, and a
        // null query, limit and offset.
        val response = clientApi.getVehicles(cardId, orderType, branchId, columnId, query, limit, offset)
        response
            .takeIf { it.isSuccessful }
            ?.body()
            ?.let {
                // This return leaves getVehiclesInfo itself, so the throw below runs only for a
                // failed call or an empty body.
                return it
            }

        throw apiExceptionHandler.handle(response)
    }
}
