package com.yandex.bank.sdk.di

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import banners.BannersFeature
import com.github.terrakok.cicerone.Screen
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import layouts.LayoutEventEntity
import models.ListItem
import bannerrepository.BannersRepository
import bannersapi.SdkUriProvider
import com.yandex.bank.feature.banners.impl.domain.interactors.HandleNotificationClickInteractorImpl
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.feature.main.api.MainScreenParams
import com.yandex.bank.feature.main.internal.data.network.MainScreenApi
import com.yandex.bank.feature.main.internal.data.network.ProductScreenRepository
import com.yandex.bank.feature.main.internal.data.network.ProductsListRepository
import com.yandex.bank.feature.main.internal.data.network.RecommendOffersRepository
import com.yandex.bank.feature.main.internal.data.network.dto.MarkEventRequest
import com.yandex.bank.feature.main.internal.domain.BankCardClickInteractor
import com.yandex.bank.feature.main.internal.domain.DeviceInfoDtoProvider
import com.yandex.bank.feature.main.internal.domain.GetMainScreenDataInteractor
import com.yandex.bank.feature.main.internal.domain.RecommendOffersInteractor
import com.yandex.bank.feature.main.internal.domain.UserCardsEntryPointInteractor
import com.yandex.bank.feature.main.internal.screens.main.MainViewModel
import com.yandex.bank.feature.main.internal.screens.main.MainViewStateMapper
import com.yandex.bank.sdk.di.modules.features.main.MainScreenDefaultAgreementIdProvider
import com.yandex.bank.sdk.di.modules.features.main.MainScreenUserInfoProvider
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import deeplinks.DeeplinkResolver
import interactors.Prize
import interactors.PrizesInteractor
import mainscreen.DashboardScreenProvider
import mainscreen.MainOffersDataProvider
import mainscreen.MainQrScreenProvider
import mainscreen.MainScreenFullScreenProvider
import mainscreen.MainScreenPrizeTooltipProvider
import mainscreen.MainScreenPushInitializer
import mainscreen.MainScreenRemoteConfig
import mainscreen.MainScreens
import mainscreen.SupportChatProvider
import mainstate.OfferListReporter
import navigation.Router
import nfc.NfcInfo
import passport.BankPassportDataProvider
import sdkenvironment.SdkEnvironment
import storage.CommonStorage
import transactionsview.TransactionsViewFeature

/**
 * The products screen's graph: the user's products, offers and cards entry point from the server, asked with this
 * device's details and NFC; links open with the deeplink resolver, the SDK's other screens as NavigationFragment gives them.
 */
internal class MainComponent(private val sdkComponent: SdkComponent) {

    private val api = sdkComponent.retrofit.create(MainScreenApi::class.java)

    private val deviceInfoDtoProvider = DeviceInfoDtoProvider(MainOffersDataProvider(sdkComponent.context))

    private val commonStorage = CommonStorage(sdkComponent.context)

    private val mainScreenDataInteractor = GetMainScreenDataInteractor(
        ProductScreenRepository(api, deviceInfoDtoProvider, NfcInfo(sdkComponent.context))
    )

    /** The SDK's remote config has none of the products screen's switches: support, prizes and the cards entry point stay off. */
    private val remoteConfig = object : MainScreenRemoteConfig {
        override fun isSupportEnabled() = false
        override fun isDivPrizesEnabled() = false
        override fun prizesWidgetsColor(): String? = null
        override fun startupDeeplink() = ""
        override fun isEnabled() = false
    }

    /** The server's full-screen banner is shown once a session. */
    private val fullScreenProvider = object : MainScreenFullScreenProvider {
        private var shown = false
        override fun isEnabled() = !shown
        override fun markShown() {
            shown = true
        }
    }

    /** The server's events are marked read through the products screen's API. */
    private val handleNotificationClickInteractor = HandleNotificationClickInteractorImpl(
        object : BannersRepository {
            override suspend fun markEventAsRead(id: String, idempotencyKey: String) =
                api.markEventAsRead(idempotencyKey, MarkEventRequest(id)).mapCatching { response -> response.toResult { }.getOrThrow() }
        },
        sdkComponent.analyticsReporter,
        object : SdkUriProvider {
            override fun prepareCardIdParam() = "card_id"
            override fun prepareNotificationIdParam() = "notification_id"
        },
    )

    /** Prizes stay off (see [remoteConfig]); the prizes of the products loaded are reported. */
    private val prizesInteractor = object : PrizesInteractor {
        override suspend fun loadPrizes(agreementId: String, widgetsColor: String?) = null
        override fun reportPrizesLoaded(from: AppAnalyticsReporter.PrizesLoadedFrom, prizes: List<Prize>) {
            sdkComponent.analyticsReporter.eventReporter.reportEvent(
                "prizes.loaded", mapOf("from" to from.originalValue, "prizes" to prizes.map { it.id })
            )
        }
    }

    /**
     * The products screen of this version draws its banners and widgets as the server's divs (BannerDiv and WidgetDiv
     * rows): nothing makes the native banner and transactions widget rows, so their delegates take no row.
     */
    private val noRows = object : AdapterDelegate<List<ListItem>>() {
        override fun isForViewType(items: List<ListItem>, position: Int) = false
        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = error("No row of this kind")
        override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = Unit
    }

    private val bannersFeature = object : BannersFeature {
        override fun notificationBannersDelegate(onClose: (LayoutEventEntity) -> Unit, onAction: (PromoBannerEntity) -> Unit) = noRows
        override fun offersCarouselDelegate(
            innerStates: () -> Bundle,
            onAction: (PromoBannerEntity) -> Unit,
            onFormalize: (PromoBannerEntity) -> Unit,
            onClose: (PromoBannerEntity) -> Unit,
        ) = noRows
        override fun offerBannerDelegate(
            onAction: (PromoBannerEntity) -> Unit,
            onFormalize: (PromoBannerEntity) -> Unit,
            onClose: (PromoBannerEntity) -> Unit,
        ) = noRows
        override fun promoBannerDelegate(
            onAction: (PromoBannerEntity) -> Unit,
            onButton: (PromoBannerEntity) -> Unit,
            onFormalize: (PromoBannerEntity) -> Unit,
            onClose: (PromoBannerEntity) -> Unit,
        ) = noRows
        override fun promoBannerSmallDelegate(
            onAction: (PromoBannerEntity) -> Unit,
            onButton: (PromoBannerEntity) -> Unit,
            onFormalize: (PromoBannerEntity) -> Unit,
            onClose: (PromoBannerEntity) -> Unit,
        ) = noRows
        override fun supportsPayload(item: ListItem) = false
        override fun getPayload(oldItem: ListItem, newItem: ListItem): Any? = null
    }

    /** The transactions screens are the SDK's own, opened as [screens] gives them. */
    private fun transactionsViewFeature(screens: (DeeplinkAction) -> Screen?) = object : TransactionsViewFeature {
        override fun transactionsWidgetDelegate(onTitleClick: () -> Unit, onTransactionClick: (String) -> Unit) = noRows
        override fun transactionsScreen(agreementId: String) = checkNotNull(screens(DeeplinkAction.Transactions(agreementId)))
        override fun transactionInfoScreen(transactionId: String) = checkNotNull(screens(DeeplinkAction.Transaction(transactionId)))
    }

    /**
     * The products screen in the SDK's navigation: it opens its links with [deeplinkResolver] and the SDK's screens with
     * [screens]. The SDK sends no pushes of its own, so the screen asks for no notifications permission.
     */
    fun fragment(router: Router, deeplinkResolver: DeeplinkResolver, screens: (DeeplinkAction) -> Screen?) = MainFragment(
        viewModelFactory(router, deeplinkResolver, screens),
        bannersFeature,
        transactionsViewFeature(screens),
        { sdkComponent.context.getSharedPreferences("bank_sdk_main_permissions", Context.MODE_PRIVATE) },
        { false },
    )

    /** The products screen's view model; a product's card opens its account's card screen, or the card landing. */
    fun viewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, screens: (DeeplinkAction) -> Screen?) =
        object : MainViewModel.MainViewModelFactory {
            override fun create(params: MainScreenParams) = MainViewModel(
                handleNotificationClickInteractor = handleNotificationClickInteractor,
                transactionsViewFeature = transactionsViewFeature(screens),
                dashboardScreenProvider = object : DashboardScreenProvider {},
                profileScreenProvider = { checkNotNull(screens(DeeplinkAction.Profile)) },
                router = router,
                viewStateMapper = MainViewStateMapper(),
                // The SDK keeps no account data of its own: debug mode (below) is the only reader, and it is off.
                bankPassportDataProvider = { Result.failure(UnsupportedOperationException("No account data")) },
                mainQrScreenProvider = object : MainQrScreenProvider {},
                mainScreenDeeplinkResolver = { link -> link != null && deeplinkResolver.resolve(link) },
                mainScreenScenarioInfoProvider = { sdkComponent.dependencies.environment == SdkEnvironment.BlackBox },
                mainScreenDataInteractor = mainScreenDataInteractor,
                mainScreenFullScreenProvider = fullScreenProvider,
                reporter = sdkComponent.analyticsReporter,
                commonStorage = commonStorage,
                uidProvider = { sdkComponent.dependencies.tokenLoader.getTokenFlow().value },
                // The SDK has no support chat of its own: there is never an unread message.
                mainSupportStatusProvider = { SupportChatProvider.SupportStatus(false, null, null) },
                mainScreenPushInitializer = object : MainScreenPushInitializer {},
                prizesInteractor = prizesInteractor,
                mainScreenPrizeTooltipProvider = object : MainScreenPrizeTooltipProvider {},
                mainScreenUserInfoProvider = MainScreenUserInfoProvider(UserInfoRepository(sdkComponent.api)),
                remoteConfig = remoteConfig,
                mainScreens = object : MainScreens {},
                recommendOffersInteractor = RecommendOffersInteractor(RecommendOffersRepository(api), deviceInfoDtoProvider),
                agreementIdProvider = MainScreenDefaultAgreementIdProvider(sdkComponent.agreementsRepository),
                mainScreenRemoteConfig = remoteConfig,
                offerListReporter = OfferListReporter(sdkComponent.analyticsReporter),
                userCardsEntryPointInteractor = UserCardsEntryPointInteractor(
                    ProductsListRepository(api, sdkComponent.moshi, commonStorage), remoteConfig
                ),
                params = params,
                bankCardClickInteractor = BankCardClickInteractor(
                    { agreementId, _ ->
                        screens(DeeplinkAction.CardDetails(agreementId, null, null, false, null)) ?: checkNotNull(screens(DeeplinkAction.CardLanding))
                    },
                    sdkComponent.cardComponent.cardsStatesFacadeInteractor, sdkComponent.analyticsReporter
                ),
            )
        }
}
