/*
 * Fetches banner widgets, prizes and div-based prize screens from BannersApi and maps the network
 * DTOs into the banners feature's domain entities. The three refresh methods share one getBanners
 * call, each with a different WidgetType, and then convert every returned Widget, resolving its
 * light and dark themes through ThemeMapper. Each network call goes through safeRequest, and the
 * resulting Result is mapped only on success, so a failure passes through unchanged. Marking a
 * notification as read is passed straight to MarkNotificationsRepository, and the class keeps no
 * state beyond its two collaborators.
 */
package com.yandex.bank.feature.banners.impl.data

import com.yandex.bank.core.utils.dto.mapDataWithStatus
import com.yandex.bank.core.utils.ext.safeRequest
import com.yandex.bank.feature.banners.api.FullScreenEntity
import com.yandex.bank.feature.banners.api.dto.WidgetType
import com.yandex.bank.feature.banners.api.interactors.MarkNotificationsRepository
import com.yandex.bank.feature.banners.api.mapper.PrizeMapper
import com.yandex.bank.feature.banners.impl.data.network.BannersApi
import com.yandex.bank.feature.banners.impl.data.network.dto.BannerListRequest
import com.yandex.bank.feature.banners.impl.data.network.dto.GetDivPrizesRequest
import com.yandex.bank.feature.banners.impl.data.network.dto.GetPrizesRequest
import com.yandex.bank.feature.banners.impl.data.network.dto.Widget
import com.yandex.bank.feature.banners.impl.domain.entities.BannerEntity
import com.yandex.bank.feature.banners.impl.domain.entities.NotificationEntity
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import prizes.DivPrizeNotification
import prizes.DivPrizesResult
import prizes.Prize
import banners.BannersRepository
import banners.ThemeMapper

internal class BannersRepositoryImpl(
    private val bannersApi: BannersApi,
    private val markNotificationsRepository: MarkNotificationsRepository
) : BannersRepository {

    /**
     * Returns the agreement's prizes, with each network prize converted by PrizeMapper in the
     * order the server sent them.
     */
    override suspend fun getPrizes(agreementId: String): Result<List<Prize>> {
        return safeRequest {
            bannersApi.getPrizes(GetPrizesRequest(agreementId))
        }.map { response ->
            response.prizes.map { PrizeMapper.toPrize(it) }
        }
    }

    override suspend fun refreshNotifications(): Result<List<NotificationEntity>> {
        // The main-screen widget type selects notifications, and both leading arguments are left
        // null.
        val request = BannerListRequest(null, null, WidgetType.MAIN_SCREEN)
        return safeRequest { bannersApi.getBanners(request) }.map { data ->
            data.banners.map { widget ->
                NotificationEntity(
                    id = widget.id,
                    title = widget.title,
                    description = widget.description,
                    button = widget.button?.let {
                        // Only the button text is kept. A widget without a button gives a
                        // notification with a null button.
                        NotificationEntity.Button(it.text)
                    },
                    action = widget.action,
                    darkTheme = widget.themes.dark?.let {
                        // Each theme is optional on its own, so a widget may yield a notification
                        // with only a dark theme, only a light theme, or neither.
                        ThemeMapper.toNotificationTheme(it)
                    },
                    lightTheme = widget.themes.light?.let {
                        ThemeMapper.toNotificationTheme(it)
                    },
                    isClosable = widget.isClosable,
                    payload = widget.payload
                )
            }
        }
    }

    override suspend fun refreshBanners(): Result<List<BannerEntity>> {
        // Unlike the other two requests, this one passes 10 as the second argument, so promo
        // banners are the only list requested with that value set.
        val request = BannerListRequest(null, 10, WidgetType.MAIN_SCREEN_PROMO)
        return safeRequest { bannersApi.getBanners(request) }.map { data ->
            data.banners.map { widget ->
                val imageType = findImageType(widget)
                // The image type is computed once per widget, so the banner type and both themes
                // are built from the same value.
                BannerEntity(
                    id = widget.id,
                    title = widget.title,
                    description = widget.description,
                    topBoxText = widget.topBoxText,
                    buttonCaption = widget.button?.text,
                    action = widget.action,
                    type = when (imageType) {
                        Widget.Image.Type.BACKGROUND -> BannerEntity.Type.BACKGROUND
                        Widget.Image.Type.CAROUSEL -> BannerEntity.Type.CAROUSEL
                        Widget.Image.Type.HORIZONTAL_SCROLL -> BannerEntity.Type.HORIZONTAL_SCROLL
                        Widget.Image.Type.SINGLE -> BannerEntity.Type.SINGLE
                        Widget.Image.Type.TITLE -> BannerEntity.Type.TITLE
                        // A widget with no recognised image type gives a banner with a null type,
                        // and ThemeMapper then receives null for both themes.
                        null -> null
                    },
                    isClosable = widget.isClosable,
                    payload = widget.payload,
                    darkTheme = widget.themes.dark?.let {
                        ThemeMapper.toBannerTheme(it, imageType)
                    },
                    lightTheme = widget.themes.light?.let {
                        ThemeMapper.toBannerTheme(it, imageType)
                    }
                )
            }
        }
    }

    override suspend fun refreshFullscreenBanners(): Result<List<FullScreenEntity>> {
        // Uses the same endpoint as the other refresh methods but asks for the fullscreen
        // dashboard widgets.
        val request = BannerListRequest(null, null, WidgetType.DASHBOARD_SCREEN_FULLSCREEN)
        return safeRequest { bannersApi.getBanners(request) }.map { data ->
            data.banners.map {
                FullScreenEntity(
                    id = it.id,
                    type = when (it.type) {
                        // The widget's raw type string is compared with each Type's tag. A string
                        // matching neither DASHBOARD nor PRODUCTS gives an entity with a null type
                        // rather than failing the whole list.
                        FullScreenEntity.Type.DASHBOARD.tag -> FullScreenEntity.Type.DASHBOARD
                        FullScreenEntity.Type.PRODUCTS.tag -> FullScreenEntity.Type.PRODUCTS
                        else -> null
                    },
                    action = it.action
                )
            }
        }
    }

    override suspend fun markAsRead(
        agreementId: String,
        notificationId: String
    ): Result<Unit> {
        // Delegated without changes, so this repository adds no caching or mapping to the read
        // mark.
        return markNotificationsRepository.markAsRead(agreementId, notificationId)
    }

    override suspend fun getDivPrizes(
        agreementId: String,
        widgetScreen: String
    ): Result<DivPrizesResult> {
        // fold is used instead of map because the success branch already returns a Result from
        // mapDataWithStatus, and map would wrap that in a second Result.
        return safeRequest {
            bannersApi.getDivPrizes(GetDivPrizesRequest(agreementId, widgetScreen))
        }.fold(
            onSuccess = { response ->
                mapDataWithStatus(response) { data ->
                    BankDivParser().parse(data.divPrizes).getOrNull()?.let {
                        // A div parse failure becomes null through getOrNull, so no
                        // DivPrizesResult is built and mapDataWithStatus receives null.
                        // Notifications stay null when the response has none, rather than becoming
                        // an empty list.
                        DivPrizesResult(
                            divParseResult = it,
                            notifications = data.notifications?.map { notification ->
                                DivPrizeNotification(
                                    id = notification.id,
                                    title = notification.title,
                                    subtitle = notification.subtitle
                                )
                            }
                        )
                    }
                }
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    // Takes the first known image type of the light theme, falling back to the dark theme.
    private fun findImageType(widget: Widget) =
        (widget.themes.light?.images ?: widget.themes.dark?.images)?.let { images ->
            images.map { it.type }.find { it in Widget.Image.Type.values() }
        }
}
