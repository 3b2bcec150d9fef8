package ru.elranor.android.sdk.navigator.di

import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import android.content.Context
import javax.inject.Provider
import coroutines.Router
import kotlinx.coroutines.Dispatchers
import ru.elranor.android.sdk.navigator.services.search.SearchService
import ru.elranor.android.sdk.navigator.services.search.SearchStationsOnRouteServiceImpl
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.data.local.BannerStorage
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.data.repository.StationRepository
import ru.elranor.android.sdk.navigator.data.repository.UserRepository
import points.MapPointsCollection
import ru.elranor.android.sdk.navigator.models.data.CityPoint
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.services.bannerInfo.BannerInfoService
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApiImpl
import ru.elranor.android.sdk.navigator.services.goggle.GoogleAuth
import ru.elranor.android.sdk.navigator.services.goggle.GooglePay
import ru.elranor.android.sdk.navigator.services.payment.PaymentService
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.api.TankerHomeDataProviderImpl
import ru.elranor.android.sdk.navigator.services.map.GeoObjectsManager
import ru.elranor.android.sdk.navigator.services.settings.SettingsService
import ru.elranor.android.sdk.navigator.services.settings.SettingsServiceImpl
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.android.sdk.navigator.services.station.StationServiceImpl
import ru.elranor.android.sdk.navigator.services.session.SessionManager
import ru.elranor.android.sdk.navigator.services.station.StationsStore
import ru.elranor.android.sdk.navigator.services.station.StationPointsService
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager
import ru.elranor.android.sdk.navigator.services.landing.LandingScreenProvider
import ru.elranor.android.sdk.navigator.utils.EmulatorDetector
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager

/**
 * The SDK's object graph. The host builds it once with its application context and hands it to
 * TankerSdk.sdkComponent; each part is made on first use and then shared.
 */
class SdkComponent(val context: Context) {

    val navigator: Provider<SdkScope> = SdkScope().let { scope -> Provider { scope } }

    val clientApi: ClientApi by lazy { TankerClientApiFactory.create(ClientApi::class.java) }

    val publicClientApi: TankerPublicClientApi by lazy { TankerPublicClientApiImpl(clientApi) }

    internal val userRepository: UserRepository by lazy { UserRepository(clientApi) }

    internal val settingsService: SettingsService by lazy {
        SettingsServiceImpl(navigator.get(), SettingsPreferenceStorage(context), userRepository, clientApi)
    }

    internal val bannerInfoService: BannerInfoService by lazy { BannerInfoService(navigator.get(), BannerStorage(context)) }

    /** The user's orders under way on the server (restore, active orders, debts). */
    internal val sessionService: SessionManager by lazy { SessionManager(context, clientApi, navigator.get()) }

    /** The station card's station: loaded on a pin tap, reloaded for the order under way. */
    internal val stationService: StationService by lazy {
        StationServiceImpl(publicClientApi, StationRepository(clientApi, ApiExceptionHandler()), sessionService)
    }

    val stations: StationsStore<StationPoint> = StationsStore()

    val geoObjectsManager: GeoObjectsManager by lazy { GeoObjectsManager(navigator.get(), stations, clientApi) }

    private val cities = MapPointsCollection<CityPoint>()

    val citiesCollectionProvider: Provider<MapPointsCollection<CityPoint>> = Provider { cities }

    val analytics: Analytics get() = Analytics

    val googleAuth: GoogleAuth by lazy { GoogleAuth(context) }

    val googlePay: Provider<GooglePay?> = Provider { googleAuth.googlePay }

    val paymentService: PaymentService by lazy { PaymentService() }

    /** The payment method and loyalty cards that the host's home screen shows. */
    val homeDataProvider: TankerHomeDataProviderImpl by lazy {
        TankerHomeDataProviderImpl(context, navigator.get(), WalletService(clientApi = clientApi), userRepository)
    }

    internal val xivaClient: XivaWebSocketClient by lazy { XivaWebSocketClient(clientApi) }

    internal val pollingManager: StationPollingManager by lazy { StationPollingManager(xivaClient, clientApi, navigator.get()) }

    val emulatorDetectorProvider: Provider<EmulatorDetector> = Provider { EmulatorDetector }

    /** The search along a route: it searches in the background and calls back on the main thread. */
    private val searchService: SearchService by lazy {
        SearchStationsOnRouteServiceImpl(Router(navigator.get().scopes, Dispatchers.IO))
    }
    val searchServiceProvider: Provider<SearchService> = Provider { searchService }

    fun stationPointsService(): StationPointsService = StationPointsService(stations)

    fun landingScreenProvider(): LandingScreenProvider = LandingScreenProvider

    /** The long-distance payment question's answers, shared by the station card, checkout and its screen. */
    private val longDistance = LongDistanceManager()

    fun longDistanceManager(): LongDistanceManager = longDistance

    /** Orders kept between the order screens by id; a new order starts from an empty cache. */
    private val orders = mutableMapOf<String, OrderBuilder>()

    fun orderCache(): MutableMap<String, OrderBuilder> = orders
}
