/*
 * Loads and deletes QR payment subscriptions through the payments API, running each call through
 * executeRequest (imported as safeCall) and returning Kotlin Result values. Listing first checks
 * the remote config flag: when it is on, the request goes out without an agreement id; otherwise
 * the agreement id is fetched first, and if that fails no request is sent. Responses become
 * SubscriptionEntity items plus a header.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.list.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.ext.executeRequest as safeCall
import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.feature.qr.payments.internal.network.dto.delete.DeleteSubscriptionRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.list.GetSubscriptionsRequest
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import images.ImageModel
import models.SubscriptionsHeader
import qrpayments.AgreementIdProvider

internal class QrSubscriptionsListRepository(
    private val api: QrPaymentsApi,
    private val agreementIdProvider: AgreementIdProvider,
    private val remoteConfig: SubscriptionManagementRemoteConfig
) {

    /**
     * mapCatching turns an exception thrown while building DeleteSubscriptionResult into a failed
     * Result instead of letting it escape.
     */
    suspend fun deleteSubscription(subscriptionId: String): Result<DeleteSubscriptionResult> =
        safeCall {
            api.deleteSubscription(DeleteSubscriptionRequest(subscriptionId))
        }.mapCatching { result ->
            DeleteSubscriptionResult(message = result.message)
        }

    suspend fun getSubscriptions(): Result<GetSubscriptionsResult> {
        // When enabled, subscriptions are requested without an agreement id
        val resultOfResult = if (remoteConfig.isEnabled()) {
            safeCall {
                api.getSubscriptions(GetSubscriptionsRequest(agreementId = null))
            }
        } else {
            // fold gives both branches the same Result type: a failure from the provider is passed
            // on unchanged, and a success goes on to the request.
            agreementIdProvider.agreementId().fold(
                onSuccess = { agreementId ->
                    safeCall {
                        api.getSubscriptions(GetSubscriptionsRequest(agreementId = agreementId))
                    }
                },
                onFailure = { throwable ->
                    Result.failure(throwable)
                }
            )
        }
        // Plain map, not mapCatching, so an exception thrown during this conversion is not caught
        // and leaves the function.
        return resultOfResult.map { result ->
            GetSubscriptionsResult(
                subscriptions = result.subscriptions.map { item ->
                    SubscriptionEntity(
                        id = item.id,
                        merchantName = item.title,
                        merchantDescription = item.description,
                        merchantIcon = item.themedLogo.toThemedImageUrlEntity(item.logo).toImageModel {
                            ImageModel.Url(it)
                        },
                        status = SubscriptionEntity.Status.DEFAULT
                    )
                },
                header = SubscriptionsHeader(
                    title = result.header.title,
                    description = result.header.description
                )
            )
        }
    }
}
