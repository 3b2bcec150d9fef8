/*
 * Configures the navigator SDK, radar, corporate-account hooks and bank SDK once at construction.
 * It then builds an SDK configuration from settings, device locale and the signed-in account, and
 * applies it each time authentication settles. The init block wires global SDK objects and starts
 * copying device identity into the SDK. initialize() starts a flow that first runs the auth
 * manager's initialization and then follows later account-state changes. Each emission becomes a
 * Config that handleInitialization writes into TankerSdk and the auth provider, after which
 * initializationState turns non-null.
 */
package ru.yandex.mobile.gasstations.data

import android.content.Context

import auth.AuthState

import bankcomponent.BankComponent
import bankcomponent.BankComponentBuilder

import bankholder.BankComponentHolder

import com.yandex.bank.sdk.api.YandexBankSdk

import corp.CorpAccountAuthUrlProvider
import corp.CorpAccountScreensProvider

import corpaccounts.TankerSdkCorpAccounts

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

import logging.ILogger as Logger

import rating.ISmartRatingManager as SmartRatingManager

import ru.elranor.android.sdk.navigator.Constants.Experiment
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkCountry
import ru.elranor.android.sdk.navigator.api.TankerLocale
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.radar.TankerSdkRadar
import ru.elranor.android.sdk.radar.TankerSdkRadarAlgorithm
import ru.elranor.bank.data.TankerYandexBankDelegateImpl
import ru.elranor.bank.di.modules.YandexBankModule
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.services.settings.SettingsManager

import scope.ApplicationScope

import sdklog.SdkLogger

import ru.elranor.android.sdk.navigator.api.SessionStore

import tanker.Config
import tanker.SupportDelegate

import theme.ThemeConfig

/**
 * Construction itself changes SDK globals; context, the corp-account providers and metrica are
 * plain constructor parameters, so only the init block uses them, while the other dependencies are
 * kept for initialize().
 */
class AppInitializer(
    context: Context,
    private val authManager: AuthManager,
    private val settingsManager: SettingsManager,
    private val supportDelegate: SupportDelegate,
    private val smartRatingManager: SmartRatingManager,
    private val locationManager: LocationManager,
    private val gasStationLogger: Logger,
    private val applicationScope: ApplicationScope,
    corpAccountAuthUrlProvider: CorpAccountAuthUrlProvider,
    corpAccountScreensProvider: CorpAccountScreensProvider,
    metrica: Metrica
) {

    /**
     * A collection is started only when no configuration has been applied yet or the auth manager
     * reports no account state; otherwise the call does nothing. The collection runs in the
     * application scope and outlives this call.
     */
    fun initialize() {
        if (_state.value == null || authManager.getAccountState() == null) {
            authManager.initialize()
                // then each later sign-in and sign-out, as the auth manager settles it
                .onCompletion {
                    // The lambda's argument is the failure cause, so the follow-up stream is
                    // attached only when initialization finished without an exception. drop(1)
                    // skips that stream's first emission, and the filter removes Loading and
                    // Pending so only settled states rebuild the config.
                    if (it == null) emitAll(authManager.observeAccountState().drop(1).filter { state -> state !is AuthState.Loading && state !is AuthState.Pending })
                }
                .flowOn(applicationScope.dispatcher())
                .onEach { authState ->
                    val account = (authState as? AuthState.AuthSuccess)?.account
                    // A fresh map with the same fixed values is built for every emission.
                    val experiments: Map<String, String> = mapOf(
                        Experiment.Restore.rawValue to "enabled",
                        Experiment.BannerInfoAnonymous.rawValue to "enabled",
                        Experiment.StationFileCache.rawValue to "enabled",
                        Experiment.SearchRoute.rawValue to "enabled",
                        Experiment.BannerInfo.rawValue to "enabled",
                        Experiment.ShowLongDistanceOnStation.rawValue to "enabled"
                    )
                    val environment = settingsManager.environment
                    val isDebugMode = settingsManager.preferences.getBoolean(settingsManager.debugModeKey(), false)
                    // An absent or unknown stored country falls back to Russia.
                    val country = runCatching {
                        // A stored name that matches no constant makes valueOf throw, which
                        // runCatching turns into null; a null from getString skips valueOf
                        // altogether.
                        settingsManager.preferences.getString(settingsManager.countryKey(), "")
                            ?.let { TankerSdkCountry.valueOf(it) }
                    }.getOrNull() ?: TankerSdkCountry.Russia
                    val isLoggingEnabled = smartRatingManager.isLoggingEnabled
                    val defaultLocale = Locale.getDefault()
                    // The first locale whose code starts with the device language, compared
                    // case-sensitively, wins; a device language such as "de" that no code starts
                    // with falls back to English.
                    val locale = TankerLocale.values().firstOrNull {
                        it.code.startsWith(defaultLocale.language, false)
                    } ?: TankerLocale.English
                    val config = Config(
                        account = account,
                        environment = environment,
                        country = country,
                        locale = locale,
                        experiments = experiments,
                        isDebugMode = isDebugMode,
                        isLoggingEnabled = isLoggingEnabled
                    )

                    // Runs for every settled auth state, so settings, country and locale are
                    // re-read on each sign-in or sign-out.
                    handleInitialization(config)
                }
                .launchIn(applicationScope.coroutineScope())
        }
    }

    /**
     * Fixed values are written first, then the per-call config, and _state is set last.
     */
    private fun handleInitialization(config: Config) {
        SdkLogger.logger = gasStationLogger
        TankerSdk.themeConfig = ThemeConfig(R.style.AppTheme, "app", 4)
        TankerSdk.deviceId = "3.42.1 (31054)"
        TankerSdk.locationProvider = { locationManager.currentLocation() }
        TankerSdk.isLoggingEnabled = smartRatingManager.isLoggingEnabled

        TankerSdk.getSdkComponent().settingsService.setListener(settingsManager)

        TankerSdk.sessionStore = SessionStore()
        TankerSdk.locationStore = supportDelegate

        // putAll keeps keys already in the SDK's map that config.experiments lacks and overwrites
        // only the keys it contains.
        TankerSdk.experiments.putAll(config.experiments)
        TankerSdk.environment = config.environment
        TankerSdk.country = config.country
        TankerSdk.isDebugMode = config.isDebugMode
        TankerSdk.isLoggingEnabled = config.isLoggingEnabled
        TankerSdk.locale = config.locale
        // The account, null when not signed in, is pushed into the auth provider's state.
        AuthProviderImpl.accountState.value = config.account
        // Set last so observers of initializationState see a configured SDK; StateFlow skips equal
        // values, so later runs do not emit again.
        _state.value = Unit
    }

    /**
     * Null until the first handleInitialization; initialize() reads it to decide whether to start
     * collecting.
     */
    private val _state: MutableStateFlow<Unit?> = MutableStateFlow(null)
    val initializationState: StateFlow<Unit?> get() = _state

    /**
     * Runs during construction, after _state is created. The bank component must exist before the
     * bank SDK is initialized with dependencies taken from it.
     */
    init {
        with(TankerSdk) {
            this.applicationContext = context
            // applicationContext is assigned just above, and the SDK's graph is built on it.
            this.sdkComponent = SdkComponent(this.applicationContext)
            TankerSdkRadar.algorithm = TankerSdkRadarAlgorithm.RADIUS
            TankerSdkRadar.breakDistance = 1.5

            TankerSdkCorpAccounts.apply {
                authInitializer = corpAccountAuthUrlProvider
                screenDelegate = corpAccountScreensProvider
            }
            val environment = settingsManager.environment
            val bankComponentBuilder = BankComponentBuilder()
            bankComponentBuilder.context = context
            bankComponentBuilder.environment = environment
            // The bank component uses the environment read at construction, so later environment
            // changes in settings do not reach it; the holder makes this same instance available
            // elsewhere.
            val bankComponent = BankComponent(YandexBankModule(), context, environment)
            BankComponentHolder.component = bankComponent
            YandexBankSdk.init(bankComponent.yandexBankSdkDependencies.get())
            this.yandexBankDelegate = TankerYandexBankDelegateImpl()

            // Null identities are skipped; each non-null one overwrites clientId and externalId
            // for as long as the application scope runs.
            metrica.deviceIdentity.filterNotNull().onEach {
                clientId = it.uuid
                externalId = it.deviceId
            }.launchIn(applicationScope.coroutineScope())
        }
    }
}
