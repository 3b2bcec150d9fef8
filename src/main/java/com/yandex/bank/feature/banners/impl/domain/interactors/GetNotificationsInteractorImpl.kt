/*
 * Loads home-screen notifications, reports analytics for the attempt and its outcome, and turns
 * entities into indexed view items. loadNotifications wraps the repository call with the initiated
 * event and an OK or ERROR loaded event. getNotifications then filters out bind-card actions that
 * lack a card id and drops entities with no state. On failure it logs the error and returns an
 * empty list.
 */
package com.yandex.bank.feature.banners.impl.domain.interactors

import bannerinteractors.NotificationsInteractor
import bannerrepository.BannersRepository
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.banners.impl.domain.entities.NotificationEntity
import com.yandex.bank.feature.banners.impl.domain.entities.getCardId
import com.yandex.bank.feature.banners.impl.domain.entities.toStateOrNull
import jsonutils.toJson
import logging.Logger
import notificationitems.NotificationItemImpl

internal class GetNotificationsInteractorImpl(
    private val bannersRepository: BannersRepository,
    private val analyticsReporter: AppAnalyticsReporter,
) : NotificationsInteractor {

    /**
     * Positions are taken after filtering but before toStateOrNull drops entities, so they can
     * have gaps: with three entities where the second has no state, the items get positions 0 and
     * 2.
     */
    override suspend fun getNotifications(): List<NotificationItemImpl> {
        val notificationsResult = loadNotifications()
        return notificationsResult
            .map { notifications ->
                notifications
                    .filterNot {
                        // A bind-to-trust action needs a card id to work, so such a notification
                        // with a null or empty card id is removed.
                        it.action == "banksdk://events.action/bind_card_to_trust" && it.getCardId().isNullOrEmpty()
                    }
                    .also {
                        // filterNot returns a new list, and != compares contents, so this is true
                        // only when at least one notification was removed.
                        if (it != notifications) {
                            Logger.e("Found notification with ACTION_BIND_TRUST and no card_id in payload")
                        }
                    }
                    .mapIndexedNotNull { idx, entity ->
                        entity.toStateOrNull()?.let { NotificationItemImpl(entity.id, it, entity, idx) }
                    }
            }
            .onFailure {
                // The error is logged here, and then getOrDefault replaces it with an empty list.
                Logger.e("Failed to load notifications", it)
            }
            .getOrDefault(emptyList())
    }

    private suspend fun loadNotifications(): Result<List<NotificationEntity>> {
        // The initiated event is reported on every call, before the repository request.
        analyticsReporter.eventReporter.report("home_screen.notification.initiated", null)
        return bannersRepository.getNotifications().onSuccess {
            // Each notification becomes a one-key map holding only its id, and the list is sent to
            // analytics as JSON.
            val notificationsMap = it.map {
                    mapOf(
                        Pair("id", it.id)
                    )
                }
                .toList()

            // A success and a failure send the same event with different results. On failure,
            // details carries the exception message and notifications is an empty string.
            analyticsReporter.reportHomeScreenNotificationLoaded(
                AppAnalyticsReporter.HomeScreenNotificationLoadedLoadType.LOAD,
                AppAnalyticsReporter.HomeScreenNotificationLoadedResult.OK,
                details = null,
                notifications = notificationsMap.toJson(),
            )
        }.onFailure { e ->
            analyticsReporter.reportHomeScreenNotificationLoaded(
                AppAnalyticsReporter.HomeScreenNotificationLoadedLoadType.LOAD,
                AppAnalyticsReporter.HomeScreenNotificationLoadedResult.ERROR,
                details = e.message,
                notifications = "",
            )
        }
    }
}
