/*
 * Implements the BannersFeature contract by handing out domain interactors and list adapter
 * delegates for Banner items. Interactors come from injected Providers and are resolved only when
 * an accessor is called, so building this class does not build them. Each delegate factory
 * forwards the caller's callbacks to a top-level delegate builder, sometimes under other parameter
 * names or adapted from a listener object. The type checks and getChangePayload let a list adapter
 * sort Banner items by kind and compute payloads for partial updates; apart from the providers, no
 * state is kept.
 */
package com.yandex.bank.feature.banners.impl

import android.os.Bundle
import bannersapi.BannerItem
import bannersapi.BannersFeature
import bannersapi.NotificationItem
import bannersapi.NotificationMediumItem
import bannersapi.Prize
import bannersapi.TaskExecutor
import bannersdomain.BannersInteractor
import bannersdomain.EventsInteractor
import bannersdomain.FullscreenBannersInteractor
import bannersdomain.HandleNotificationClickInteractor
import bannersdomain.NotificationsInteractor
import bannersdomain.PrizesInteractor
import bannersdomain.PrizesSnackbarInteractor
import bannersevents.DefaultUiCameraModeViewImpl
import bannersstorage.PrizesStorage
import bannersui.CommunicationFullScreenInfoBinding
import bannersui.InfoBanner
import bannersui.NotificationBanner
import bannersui.NotificationMediumBanner
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.feature.banners.impl.domain.interactors.GetBannersInteractorImpl
import com.yandex.bank.feature.banners.impl.domain.interactors.GetFullscreenInteractorImpl
import com.yandex.bank.feature.banners.impl.domain.interactors.GetNotificationsInteractorImpl
import com.yandex.bank.feature.banners.impl.domain.interactors.HandleNotificationClickInteractorImpl
import com.yandex.bank.feature.banners.impl.domain.interactors.PrizesInteractorImpl
import com.yandex.bank.feature.banners.impl.domain.interactors.PrizesSnackbarInteractorImpl
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.carouselBannerAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.carouselPromoBannerAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.createPromoBannerLargeAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.notificationAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.notificationMediumAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.prizeAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.promoBannerMediumAdapterDelegateImpl
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.promoSmallBannerItemAdapterDelegate
import com.yandex.bank.feature.banners.impl.ui.adapter.delegates.singleBannerAdapterDelegate
import javax.inject.Inject
import javax.inject.Provider
import listitems.Banner
import com.yandex.bank.core.common.ui.delegates.c_2

class BannersFeatureImpl @Inject constructor(
    private val handleNotificationClickInteractorProviderImpl: Provider<HandleNotificationClickInteractorImpl>,
    private val getNotificationsInteractorImplProvider: Provider<GetNotificationsInteractorImpl>,
    private val getBannersInteractorImplProvider: Provider<GetBannersInteractorImpl>,
    private val getFullscreenBannersInteractorImplProvider: Provider<GetFullscreenInteractorImpl>,
    private val getEventsInteractoImplProvider: Provider<DefaultUiCameraModeViewImpl>,
    private val getPrizesInteractorImplProvider: Provider<PrizesInteractorImpl>,
    private val getPrizesSnackbarInteractorImplProvider: Provider<PrizesSnackbarInteractorImpl>,
    private val getPrizesStorageImplProvider: Provider<PrizesStorage>,
) : BannersFeature {

    override fun notificationDelegate(
        onClick: (NotificationItem) -> Unit,
        onExecute: (TaskExecutor) -> Unit
    ): c_2<List<Banner>> {
        // onClick is wrapped in a new lambda that forwards each NotificationItem, while onExecute
        // is passed unchanged as the task-list listener.
        return notificationAdapterDelegate(
            clickListener = {
                onClick(it)
            },
            taskListListener = onExecute
        )
    }

    override fun promoBannerMediumDelegate(
        onBannerClick: (PromoBannerEntity) -> Unit,
        onBannerAction: (PromoBannerEntity) -> Unit,
        onBannerDismiss: (PromoBannerEntity) -> Unit,
        onBannerShownListener: (PromoBannerEntity) -> Unit
    ): c_2<List<Banner>> {
        // Each of the four callbacks is forwarded under the same name, so dismissing or showing a
        // medium promo banner reaches the caller with no filtering here.
        return promoBannerMediumAdapterDelegateImpl(
            onBannerClick = onBannerClick,
            onBannerAction = onBannerAction,
            onBannerDismiss = onBannerDismiss,
            onBannerShownListener = onBannerShownListener
        )
    }

    override fun isNotification(banner: Banner): Boolean {
        return banner is NotificationBanner
    }

    override fun isNotificationMedium(banner: Banner): Boolean {
        return banner is NotificationMediumBanner
    }

    /**
     * Two unrelated types both count as info banners, so an item of either
     * CommunicationFullScreenInfoBinding or InfoBanner returns true.
     */
    override fun isInfo(banner: Banner): Boolean {
        return banner is CommunicationFullScreenInfoBinding || banner is InfoBanner
    }

    /**
     * Each call asks the Provider again; whether callers share one instance or get a fresh one
     * depends on the binding's scope, and the same holds for every interactor accessor below.
     */
    override fun notificationsInteractor(): NotificationsInteractor {
        return getNotificationsInteractorImplProvider.get()
    }

    override fun handleNotificationClickInteractor(): HandleNotificationClickInteractor {
        return handleNotificationClickInteractorProviderImpl.get()
    }

    override fun bannersInteractor(): BannersInteractor {
        return getBannersInteractorImplProvider.get()
    }

    override fun fullscreenBannersInteractor(): FullscreenBannersInteractor {
        return getFullscreenBannersInteractorImplProvider.get()
    }

    /**
     * The Provider's DefaultUiCameraModeViewImpl is returned as the EventsInteractor, so that type
     * has to implement EventsInteractor for this to compile.
     */
    override fun eventsInteractor(): EventsInteractor {
        return getEventsInteractoImplProvider.get()
    }

    override fun carouselBannerDelegate(
        bannerClickListener: BannersFeature.BannerClickListener,
        bundleProvider: () -> Bundle,
        onClick: (BannerItem) -> Unit,
    ): c_2<List<Banner>> {
        // Only onBannerClick of the listener is bound, through a method reference; the plain
        // onClick parameter becomes the close-click handler, and bundleProvider is passed through
        // unchanged.
        return carouselBannerAdapterDelegate(
            onBannerClick = bannerClickListener::onBannerClick,
            onCloseClick = onClick,
            bundleProvider = bundleProvider
        )
    }

    override fun carouselPromoBannerDelegate(
        bundleProvider: () -> Bundle,
        onBannerClick: (PromoBannerEntity) -> Unit,
        onBannerAction: (PromoBannerEntity) -> Unit,
        onBannerShownListener: (PromoBannerEntity) -> Unit
    ): c_2<List<Banner>> {
        // Arguments are named, so their order differs from the parameter list without changing
        // which callback goes where; there is no dismiss callback for carousel promo banners.
        return carouselPromoBannerAdapterDelegate(
            onBannerAction = onBannerAction,
            onBannerClick = onBannerClick,
            onBannerShownListener = onBannerShownListener,
            bundleProvider = bundleProvider
        )
    }

    override fun singleBannerDelegate(
        bannerClickListener: BannersFeature.BannerClickListener,
        onClick: (BannerItem) -> Unit,
    ): c_2<List<Banner>> {
        // The mapping matches the carousel delegate: onClick handles closing and the listener's
        // onBannerClick handles taps, but no Bundle provider is supplied.
        return singleBannerAdapterDelegate(
            onCloseClick = onClick,
            onBannerClick = bannerClickListener::onBannerClick
        )
    }

    override fun promoBannerLargeDelegate(
        onBannerClick: (PromoBannerEntity) -> Unit,
        onBannerAction: (PromoBannerEntity) -> Unit,
        onBannerDismiss: (PromoBannerEntity) -> Unit,
        onBannerShownListener: (PromoBannerEntity) -> Unit
    ): c_2<List<Banner>> {
        return createPromoBannerLargeAdapterDelegate(
            onBannerClick = onBannerClick,
            onBannerAction = onBannerAction,
            onBannerDismiss = onBannerDismiss,
            onBannerShownListener = onBannerShownListener
        )
    }

    override fun promoSmallBannerDelegate(
        onBannerClick: (PromoBannerEntity) -> Unit,
        onBannerAction: (PromoBannerEntity) -> Unit,
        onBannerShownListener: (PromoBannerEntity) -> Unit
    ): c_2<List<Banner>> {
        // Unlike the medium and large promo delegates, the small one takes no dismiss callback, so
        // small promo banners offer the caller no dismiss event.
        return promoSmallBannerItemAdapterDelegate(
            onBannerAction = onBannerAction,
            onBannerClick = onBannerClick,
            onBannerShownListener = onBannerShownListener
        )
    }

    /**
     * A payload is returned only when both items are NotificationMediumBanner, and it is the new
     * item's payload; any other pair, for example an old NotificationBanner replaced by a
     * NotificationMediumBanner, gives null.
     */
    override fun getChangePayload(oldItem: Banner, newItem: Banner): Any? {
        return if (oldItem is NotificationMediumBanner && newItem is NotificationMediumBanner) {
            newItem.payload
        } else {
            null
        }
    }

    override fun prizesInteractor(): PrizesInteractor {
        return getPrizesInteractorImplProvider.get()
    }

    override fun prizesSnackbarInteractor(): PrizesSnackbarInteractor {
        return getPrizesSnackbarInteractorImplProvider.get()
    }

    override fun prizeDelegate(
        onClick: (Prize) -> Unit
    ): c_2<List<Banner>> {
        // The click callback is passed by position as the delegate's only argument.
        return prizeAdapterDelegate(onClick)
    }

    override fun notificationMediumDelegate(
        onClick: (NotificationMediumItem) -> Unit,
        onAction: (NotificationMediumItem) -> Unit
    ): c_2<List<Banner>> {
        // The callbacks are renamed on the way through: onClick becomes onClicked and onAction
        // becomes onActionClicked.
        return notificationMediumAdapterDelegate(
            onClicked = onClick,
            onActionClicked = onAction
        )
    }
}
