package com.yandex.bank.sdk.di

import bannerinteractors.HandleNotificationClickInteractor
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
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
import deeplinks.DeeplinkResolver
import interactors.Prize
import interactors.PrizesInteractor
import mainscreen.DashboardScreenProvider
import mainscreen.MainCardsScreenProvider
import mainscreen.MainOffersDataProvider
import mainscreen.MainQrScreenProvider
import mainscreen.MainScreenFullScreenProvider
import mainscreen.MainScreenPrizeTooltipProvider
import mainscreen.MainScreenPushInitializer
import mainscreen.MainScreenRemoteConfig
import mainscreen.MainScreens
import mainscreen.ProfileScreenProvider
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
 * device's details and NFC; links open with the deeplink resolver, cards with [cardsScreenProvider].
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

    private val handleNotificationClickInteractor = object : HandleNotificationClickInteractor {
        override suspend fun markEventAsRead(eventId: String, idempotencyTokenProvider: IdempotencyTokenProvider) =
            idempotencyTokenProvider.withIdempotencyTokenFor(eventId) { token ->
                api.markEventAsRead(token, MarkEventRequest(eventId)).mapCatching { response -> response.toResult { }.getOrThrow() }
            }
    }

    /** Prizes stay off (see [remoteConfig]); the prizes of the products loaded are reported. */
    private val prizesInteractor = object : PrizesInteractor {
        override suspend fun loadPrizes(agreementId: String, widgetsColor: String?) = null
        override fun reportPrizesLoaded(from: AppAnalyticsReporter.PrizesLoadedFrom, prizes: List<Prize>) {
            sdkComponent.analyticsReporter.eventReporter.reportEvent(
                "prizes.loaded", mapOf("from" to from.originalValue, "prizes" to prizes.map { it.id })
            )
        }
    }

    fun viewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, cardsScreenProvider: MainCardsScreenProvider) =
        object : MainViewModel.MainViewModelFactory {
            override fun create2(params: MainScreenParams) = MainViewModel(
                handleNotificationClickInteractor = handleNotificationClickInteractor,
                transactionsViewFeature = object : TransactionsViewFeature {},
                dashboardScreenProvider = object : DashboardScreenProvider {},
                profileScreenProvider = object : ProfileScreenProvider {},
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
                // A user with a bank account is registered.
                mainScreenUserInfoProvider = { sdkComponent.agreementsRepository.getAgreement().map { true } },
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
                    cardsScreenProvider, sdkComponent.cardComponent.cardsStatesFacadeInteractor, sdkComponent.analyticsReporter
                ),
            )
        }
}
