package di

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import auth.PassportEnvironmentProvider
import com.yandex.metrica.push.common.core.PushServiceControllerProvider
import com.yandex.passport.api.Passport
import corp.CorpAccountAuthUrlProvider
import corp.CorpAccountScreensProvider
import credentials.CredentialStore
import deferredtips.DeferredTipsStorage
import filters.FilterConfigProvider
import introstory.IntroStoryStorage
import pinurls.PinImageUrlDefaults
import prices.MapPricesManager
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.data.intro.IntroStoryManager
import ru.yandex.mobile.gasstations.data.tips.DeferredTipsService
import ru.yandex.mobile.gasstations.utils.connection.ConnectionCheckerImpl
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MainPlugin
import logging.ILogger
import ru.yandex.mobile.gasstations.data.AppInitializer
import ru.yandex.mobile.gasstations.data.PassportInitializer
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.data.auth.PassportApiWrapper
import ru.yandex.mobile.gasstations.data.smartrating.SmartRatingStorage
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.metrica.AppLogger
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.services.settings.SettingsManagerAuthFilter
import ru.yandex.mobile.gasstations.services.settings.SettingsManagerAuthHandler
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MetricaPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.NavigationPlugin
import ru.brarinor.flutter_yandex_mapkit.MapkitPlugin
import ru.yandex.mobile.gasstations.utils.flutter.FlutterModule
import ru.yandex.mobile.gasstations.utils.flutter.plugins.AuthPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.payment.PaymentPlugin
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.PlusSdk
import ru.yandex.mobile.gasstations.data.auth.LoginRequestManager
import com.yandex.plus.core.account.UserState
import redirecturl.AuthorizationUrlProvider
import ru.yandex.mobile.gasstations.di.module.plus.PlusPayModule
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.utils.plus.PlusAccountProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl
import scope.ApplicationScope
import smartrating.SmartRatingManager
import tanker.SupportDelegate

/**
 * The application's object graph, wired by hand. Each member is created once, on first use.
 */
class AppComponentImpl(val application: Application) : AppComponent {

    private val launchStateHolder = LaunchStateHolder()

    val applicationScope by lazy { ApplicationScope() }

    val metrica by lazy { Metrica(application, PushServiceControllerProvider(application)) }

    private val logger: ILogger by lazy { AppLogger() }

    private val environmentProvider by lazy { PassportEnvironmentProvider(application) }

    val passportInitializer by lazy { PassportInitializer(application, environmentProvider) }

    val settingsManager by lazy {
        SettingsManager(application, PreferenceManager.getDefaultSharedPreferences(application)).also {
            // The settings follow the app's sign-in: the user's credential, and a sign-out drops the user's settings.
            SettingsManagerAuthFilter(authManager.observeAccountState()).onEach(SettingsManagerAuthHandler(it)).launchIn(applicationScope)
        }
    }

    val credentialStore by lazy {
        CredentialStore(application.getSharedPreferences("user_credentials", Context.MODE_PRIVATE))
    }

    private val authManager by lazy {
        AuthManager(
            PassportApiWrapper(Passport.createPassportApi(application), environmentProvider.getPassportEnv()),
            credentialStore,
            applicationScope,
            logger,
        )
    }

    val userSettingsProvider by lazy {
        UserSettingsProvider(
            PreferenceManager.getDefaultSharedPreferences(application),
            authManager,
            credentialStore,
            applicationScope,
        )
    }

    val locationManager by lazy { LocationManager(authManager, applicationScope, userSettingsProvider, settingsManager) }

    internal val smartRatingManager by lazy { SmartRatingManager(SmartRatingStorage(application), userSettingsProvider) }

    /** The station SDK's start-up: building it sets up the SDK's graph, initialize() applies its settings. */
    val appInitializer by lazy {
        AppInitializer(
            application, authManager, settingsManager, SupportDelegate(), smartRatingManager, locationManager,
            logger, applicationScope, CorpAccountAuthUrlProvider(), CorpAccountScreensProvider(), metrica,
        )
    }

    /** The map's prices: the main screen's view model loads them, the map's pins show them. */
    val mapPricesManager by lazy { MapPricesManager(PreferenceManager.getDefaultSharedPreferences(application)) }

    val filterConfigProvider by lazy { FilterConfigProvider() }

    /** The app's sign-in for the embedded SDKs: the station SDK's and the plus SDK's login requests. */
    internal val loginRequestManager by lazy { LoginRequestManager(authManager, application, applicationScope) }

    /** The plus SDK's view of the signed-in account, one for the app. */
    internal val plusAccountProvider by lazy { PlusAccountProvider(authManager, applicationScope) }

    private var plusSdk: PlusSdk? = null

    /** The plus SDK's image loader; the screen showing the SDK's pages gives it its requests. */
    internal val plusImageLoader = PlusImageLoaderImpl()

    /** The app's plus pay module: it makes the pay SDK, the pay UI SDK's adapter and the card choice. */
    private val plusPayModule = PlusPayModule()

    /** The plus pay SDK for the signed-in account, one for the app. */
    internal val plusPay by lazy { plusPayModule.providePlusPay(application, plusAccountProvider) }

    /** The plus SDKs' card choice: the payment SDK's list of the signed-in account's methods. */
    internal val plusPaymentMethodsFacade by lazy { plusPayModule.providePlusPaymentMethodsFacade(plusAccountProvider) }

    /** Sign-in links of the signed-in account for the plus pay UI SDK's pages. */
    private val plusAuthorizationUrlProvider = object : AuthorizationUrlProvider {
        override suspend fun getAuthorizationUrl(originalUrl: String) = runCatching {
            val uid = (plusAccountProvider.accountState.value as? UserState.Authorized)?.userId
            checkNotNull(authManager.getAuthorizedUrl(originalUrl, null, uid?.toString()))
        }
    }

    /** The home SDK's pay adapter over the pay SDK and the pay UI SDK (composite offers' payment screens), choosing cards through [plusPaymentMethodsFacade]. */
    internal val plusPaySdkAdapterProvider by lazy {
        plusPayModule.providePlusPaySdkAdapterProvider(plusPay, plusImageLoader, plusAuthorizationUrlProvider, plusPaymentMethodsFacade)
    }

    /** The plus SDK, made once for the app by the first screen that asks, paying through the pay SDK and its UI SDK. */
    @Synchronized
    internal fun plusSdk(activity: FragmentActivity): PlusSdk = plusSdk
        ?: PlusSdkModule().providePlusSdk(activity, authManager, plusAccountProvider, plusImageLoader, plusPaySdkAdapterProvider).also { plusSdk = it }

    val mainPlugin by lazy { MainPlugin(appInitializer, applicationScope, authManager, metrica) }

    val introStoryManager by lazy {
        IntroStoryManager(TankerSdk.component.clientApi, IntroStoryStorage(application.getSharedPreferences("intro_story", Context.MODE_PRIVATE)))
    }

    val deferredTipsService by lazy {
        DeferredTipsService(
            applicationScope, TankerSdk.component.clientApi, locationManager,
            DeferredTipsStorage(application.getSharedPreferences("deferred_tips", Context.MODE_PRIVATE)),
        )
    }

    val connectionChecker by lazy { ConnectionCheckerImpl(application) }

    private val flutterModule by lazy {
        FlutterModule(
            application,
            mainPlugin,
            MetricaPlugin(MetricaPlugin.Reporter(logger), applicationScope),
            AuthPlugin(authManager, applicationScope, userSettingsProvider, settingsManager),
            MapkitPlugin(),
            PaymentPlugin(applicationScope),
            logger,
            NavigationPlugin(),
        )
    }

    override fun launchStateHolder(): LaunchStateHolder = launchStateHolder

    override fun flutterModule(): FlutterModule = flutterModule

    override fun pinImageUrlManager(): MapPinImageUrlManager = PinImageUrlDefaults.FALLBACK

    fun environmentProvider(): PassportEnvironmentProvider = environmentProvider

    fun logger(): ILogger = logger

    fun authManager(): AuthManager = authManager
}
