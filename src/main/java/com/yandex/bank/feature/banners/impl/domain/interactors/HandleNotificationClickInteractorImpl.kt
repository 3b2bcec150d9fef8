/*
 * Handles clicks on home-screen notifications and marks events as read. markEventAsRead gets an
 * idempotency token keyed by the event id and calls the repository with it. handleClick reports an
 * analytics action. It then adds the card id and notification id as query parameters to the
 * notification's action URI and passes the result to onSdkUri.
 */
package com.yandex.bank.feature.banners.impl.domain.interactors

import android.net.Uri
import bannerinteractors.HandleNotificationClickInteractor
import bannerrepository.BannersRepository
import bannersapi.IdempotencyKey
import bannersapi.NotificationItem
import bannersapi.SdkUriProvider
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.banners.impl.domain.entities.getCardId
import errorreporting.ErrorReporter
import logging.Logger
import notificationitems.NotificationItemImpl

internal class HandleNotificationClickInteractorImpl(
    private val bannersRepository: BannersRepository,
    private val analyticsReporter: AppAnalyticsReporter,
    private val sdkUriProvider: SdkUriProvider,
) : HandleNotificationClickInteractor {

    override suspend fun markEventAsRead(
        eventId: String,
        idempotencyTokenProvider: IdempotencyTokenProvider,
    ): Result<Unit> {
        // The key is built from the event id, and the token it yields goes to the repository as
        // its idempotency key.
        return idempotencyTokenProvider.withIdempotencyTokenFor(IdempotencyKey(key = eventId)) { token ->
            bannersRepository.markEventAsRead(id = eventId, idempotencyKey = token)
        }
            .onFailure {
                // The failure is reported and logged, but it is still returned to the caller
                // unchanged.
                ErrorReporter.reportError(it)
                Logger.e("Failed to mark event as read", it)
            }
    }

    override fun handleClick(viewItem: NotificationItem, onSdkUri: (String) -> Unit) {
        // The cast throws if viewItem is any NotificationItem other than NotificationItemImpl.
        viewItem as NotificationItemImpl
        val notification = viewItem.entity

        // The action is reported before the null check, so a notification with no action is still
        // reported, with an empty action string.
        analyticsReporter.reportHomeScreenNotificationAction(
            bannerIdx = viewItem.position,
            isClosable = notification.isClosable,
            action = notification.action.orEmpty()
        )

        // buildUpon keeps the action's existing path and query, and the two parameters are added
        // after them. If action is null, onSdkUri is never called.
        notification.action?.let { action ->
            Uri.parse(action)
                .buildUpon()
                ?.appendQueryParameter(
                    /* key = */ sdkUriProvider.prepareCardIdParam(),
                    /* value = */ notification.getCardId()
                )
                ?.appendQueryParameter(
                    /* key = */ sdkUriProvider.prepareNotificationIdParam(),
                    /* value = */ notification.id
                )
                ?.build()
                ?.toString()
        }?.let { onSdkUri(it) }
    }
}
