/*
 * Builds the SDK's data component from the host's dependencies, the pay adapters and the
 * dispatchers. The component's network stack is created lazily on first use: one OkHttp client
 * with auth and user-agent interceptors, the backend URL, and an Apollo GraphQL client over that
 * client. The badge repository and the experiments repository share that stack. Many members are
 * empty object implementations, and the bank and wallet providers are null. initialize starts two
 * background loads that fill volatile fields for experiments and SDK configuration. The managers
 * read those fields, so they answer null until initialize has run and each load has finished.
 */
package datacomponent

import badges.BackendBadgeRepository
import com.apollographql.apollo.ApolloClient
import com.google.gson.Gson
import com.yandex.plus.core.data.configuration.SdkConfiguration
import com.yandex.plus.home.graphql.configuration.GraphQLSdkConfigurationRepository
import balances.ViewStateHolder
import billing.GoogleBillingConfig
import billing.GoogleBillingConfigInteractor
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.paytrace.PlusPayPlusSdkTraceLogger
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.PlusDataComponent
import com.yandex.plus.home.api.prefetch.PrefetchApi
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.network.repository.PlusRepository
import com.yandex.plus.home.network.urls.PlusSdkUrlProviders
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.network.authInterceptor
import com.yandex.plus.core.network.userAgentInterceptor
import com.yandex.plus.home.graphql.experiments.GraphQLExperimentsRepository
import com.yandex.plus.home.subscription.PurchaseGooglePlaySubscriptionInteractor
import com.yandex.plus.home.subscription.PurchaseNativeSubscriptionInteractorImpl
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.utils.LogsFileManager
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.resources.core.PlusSdkStringsResolverImpl
import com.yandex.plus.ui.core.theme.PlusTheme
import config.PlusSdkConfig as UrlsConfig
import counter.CounterRepository
import counter.PlusCounterInteractor
import experiments.ExperimentsFlags
import experiments.ExperimentsManager
import geolocation.GeoLocationInputFactory
import familyinvite.InviteToFamilyRepository
import facade.PlusFacade
import geo.ProductInfoHolder
import com.yandex.plus.home.settings.domain.SettingsRepository
import homeanalytics.HomeAnalyticsManager
import homeconfig.HomeConfigurationInteractor
import interactor.PurchaseNativeSubscriptionInteractor
import interactor.PurchaseSubscriptionInteractor
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import metrica.MetricaIdsProvider
import okhttp3.OkHttpClient
import provider.UrlProvider
import redalerts.RedAlertsRepository
import redalerts.RedAlertsStorage
import ru.yandex.mobile.gasstations.R
import sdk.SdkComponentLifecycleEventFlowHolder
import sdkdata.SdkDataCache
import repository.ExperimentsRepository
import strings.StringsResolver
import tracing.PayTraceLogger
import user.UserRepository

/**
 * Builds the SDK's data layer from the host's dependencies. The flags are read through the given
 * functions on each call, so the data component sees the current flags.
 */
internal class PlusDataComponentFactoryImpl(
    private val getCommonFlags: () -> PlusCommonFlags,
    private val getSdkFlags: () -> PlusSdkFlags,
) {

    /** The benchmarks, the home analytics and the components' lifecycle events are not read by the data layer. */
    fun create(
        dependencies: sdk.PlusSdkDependencies,
        analyticsComponent: PlusAnalyticsComponent,
        benchmarkComponent: PlusBenchmarkComponent,
        homeAnalyticsManager: HomeAnalyticsManager,
        sdkComponentLifecycleEventFlowHolder: SdkComponentLifecycleEventFlowHolder,
        paySdkAdapter: PlusPaySdkAdapter,
        brandTypeAdapter: PlusPaySdkAdapter,
        metricaIdsProvider: MetricaIdsProvider,
        dispatchersProvider: DispatchersProvider,
    ): PlusDataComponent = PlusDataComponentImpl(dependencies, analyticsComponent, paySdkAdapter, brandTypeAdapter, metricaIdsProvider, dispatchersProvider)

    /**
     * Most members are built eagerly when the component is created. The HTTP client, backend URL,
     * Apollo client, badge repository, strings resolver and experiments repository are lazy, so
     * nothing connects until a member that needs them is first read.
     */
    private class PlusDataComponentImpl(
        private val dependencies: sdk.PlusSdkDependencies,
        analyticsComponent: PlusAnalyticsComponent,
        private val paySdkAdapter: PlusPaySdkAdapter,
        private val brandTypeAdapter: PlusPaySdkAdapter,
        override val metricaIdsProvider: MetricaIdsProvider,
        private val dispatchersProvider: DispatchersProvider,
    ) : PlusDataComponent {
        // Created together with the component, under the app's cache directory. mkdirs returns
        // false without throwing when the folder already exists, and its result is ignored, so
        // logsFileManager and logsDirectory get this path either way.
        private val logsDir = File(dependencies.context.cacheDir, LOGS_DIRECTORY).apply { mkdirs() }

        override val homeTheme = dependencies.theme

        /** One client for every request of the process (the host's builder when it gives one), as the signed-in user. */
        private val httpClient by lazy {
            (dependencies.httpClientBuilder ?: OkHttpClient.Builder())
                .addInterceptor(authInterceptor { (dependencies.stateFlow.value as? UserState.Authorized)?.token })
                .addInterceptor(userAgentInterceptor())
                .build()
        }

        // A URL set as a JVM system property under PlusSdk.BACKEND_URL_PROPERTY wins over the one
        // in the app's resources. It is read once, on first use, so a property set later is not
        // seen.
        private val backendUrl by lazy {
            System.getProperty(PlusSdk.BACKEND_URL_PROPERTY) ?: dependencies.context.getString(R.string.plus_backend_url)
        }

        // Uses httpClient, so GraphQL requests carry the same auth and user-agent interceptors as
        // the badge requests.
        private val apolloClient by lazy { ApolloClient.builder().serverUrl(backendUrl).okHttpClient(httpClient).build() }

        // The badge repository gets the same backend URL, user state flow, IO dispatcher and
        // client. The cache and the counter repository are new instances made once, when this lazy
        // value is first built.
        private val plusRepository by lazy {
            PlusRepository(
                BackendBadgeRepository(
                    backendUrl,
                    dependencies.stateFlow,
                    dispatchersProvider.ioDispatcher,
                    httpClient,
                ),
                SdkDataCache(),
                CounterRepository(),
                dispatchersProvider.mainDispatcher,
                dispatchersProvider.ioDispatcher,
                dependencies.stateFlow,
                BadgeEvgenDiagnostic(),
            )
        }

        // Written by the first coroutine of initialize and read from any thread through
        // experimentsManager. @Volatile makes that write visible to readers, which see null until
        // the load finishes.
        @Volatile
        private var experiments: ExperimentsFlags? = null

        // Reads the field on every call rather than copying it, so a caller holding this manager
        // sees the experiments once they arrive.
        private val experimentsManager = object : ExperimentsManager {
            override fun getExperiments() = experiments
        }

        // The host gives no settings store, bank or wallet: those answer empty.
        override val settingsRepository = object : SettingsRepository {
            // Every key gets null, whatever it is.
            override fun findSetting(key: String) = null
        }
        override val plusFacade = object : PlusFacade {}
        // The event reporter is passed as a lambda, so it is read from the analytics component
        // each time the lambda is called, not when this component is built.
        override val purchaseReporter = PlusWebHomePurchaseReporter({ analyticsComponent.eventReporter }, dependencies.stateFlow)
        // Built eagerly, but it does no work until getConfig is called.
        override val googleBillingConfigInteractor: GoogleBillingConfigInteractor =
            BillingConfigFromAdapter(paySdkAdapter, dispatchersProvider.defaultDispatcher)
        // The config's baseUrlProvider is the anonymous config object itself, so the config and
        // its URL provider are the same object.
        override val urlProviders = PlusSdkUrlProviders(object : UrlsConfig {
            override val baseUrlProvider: UrlProvider = this
        })
        override val plusCounterInteractor = object : PlusCounterInteractor {}
        override val productInfoStore = object : ProductInfoHolder {
            // No geolocation is ever given.
            override fun getGeoLocation() = null
        }
        override val viewStateHolder = object : ViewStateHolder {}
        // The home page's offers target, as its presenter names it.
        override val subscriptionInfoHolder = SubscriptionInfoHolder(paySdkAdapter, "plus_home")
        override val compositeSubscriptionInfoHolder = object : CompositeSubscriptionInfoHolder {}
        // Log files go into logsDir. The locale comes from a bound reference to provideLocale, so
        // it is asked anew each time the manager calls it.
        override val logsFileManager = LogsFileManager(logsDir, dependencies.localeProvider::provideLocale)
        // The absolute path of the same folder that logsFileManager writes to.
        override val logsDirectory: String = logsDir.absolutePath
        // Lazy, so the brand type is taken from brandTypeAdapter once, on first read; a later
        // change of brand is not seen.
        override val stringsResolver: StringsResolver by lazy {
            PlusSdkStringsResolverImpl(dependencies.context, brandTypeAdapter.getBrandType())
        }
        override val walletProvider: WalletProviderInternal? = null
        override val bankProvider: BankProviderInternal? = null
        override val homeConfigurationInteractor = object : HomeConfigurationInteractor {}
        // The first argument is a condition that always answers true.
        override val traceLogger: PayTraceLogger = PlusPayPlusSdkTraceLogger({ true }, dispatchersProvider.defaultDispatcher)
        /** The experiments the plus backend puts the user in, for the host's position and the test ids it forces. */
        override val experimentsRepository: ExperimentsRepository by lazy {
            // Test ids come from testIdsOverride as a comma-separated list. Each entry is trimmed,
            // and entries that are not whole numbers are dropped: "12, x,34" gives [12, 34]. With
            // no override the list is null rather than empty.
            GraphQLExperimentsRepository(
                apolloClient, GeoLocationInputFactory(dependencies.location), dependencies.serviceName, dependencies.versionName,
                dependencies.testIdsOverride?.split(',')?.mapNotNull { it.trim().toLongOrNull() },
                dispatchersProvider.ioDispatcher, dispatchersProvider.defaultDispatcher,
            )
        }
        override val sdkModulesManager = object : PlusDataComponent.SdkModulesManager {}
        override val plaqueDataStore = object : PlusDataComponent.PlaqueDataStore {}

        // The host's backend keeps no red alerts, user profiles, family invitations or prefetch resources.
        override val redAlertsRepository = object : RedAlertsRepository {}
        override val redAlertsStorage = object : RedAlertsStorage {}
        override val userRepository = object : UserRepository {}
        override val familyInviteRepository = object : InviteToFamilyRepository {}
        // Answers an empty map to every request.
        override val prefetchApi = PrefetchApi { emptyMap() }

        /** The backend's SDK configuration for the user signed in when the SDK starts; null until it is loaded. */
        @Volatile
        private var sdkConfiguration: SdkConfiguration? = null

        // Starts two independent loads on the IO dispatcher and returns at once. Each runs in its
        // own new scope with a SupervisorJob, so a failure in one leaves the other running. Each
        // field stays null until its own load completes.
        override fun initialize() {
            CoroutineScope(SupervisorJob() + dispatchersProvider.ioDispatcher).launch {
                experiments = experimentsRepository.getExperiments()
            }
            CoroutineScope(SupervisorJob() + dispatchersProvider.ioDispatcher).launch {
                // A new repository and Gson are made for this single load. The uid is the state
                // flow's value at the moment this coroutine runs.
                sdkConfiguration = GraphQLSdkConfigurationRepository(
                    apolloClient, Gson(),
                    dependencies.stateFlow.value.uid, dependencies.serviceName,
                    dependencies.localeProvider, dispatchersProvider.ioDispatcher, dispatchersProvider.defaultDispatcher,
                ).getSdkConfiguration()
            }
        }

        // Returns the single lazy repository; the first call builds it along with the network
        // stack.
        override fun getPlusInfoRepository(): PlusRepository = plusRepository

        override fun getExperimentsManager(): ExperimentsManager = experimentsManager

        // Each call makes a new manager, but every manager reads the shared field when asked, so
        // all of them see the configuration once it is loaded.
        override fun getSdkConfigurationManager() = PlusDataComponent.SdkConfigurationManager { sdkConfiguration }

        // Each call makes a new interactor over the same pay adapter.
        override fun getPurchaseNativeSubscriptionInteractor(): PurchaseNativeSubscriptionInteractor =
            PurchaseNativeSubscriptionInteractorImpl(paySdkAdapter)

        // Each call makes a new Google Play interactor over the same pay adapter.
        override fun getPurchaseInAppSubscriptionInteractor(): PurchaseSubscriptionInteractor =
            PurchaseGooglePlaySubscriptionInteractor(paySdkAdapter)
    }

    /** The pay SDK's Google billing country; an empty country and no card payment when it gives none. */
    private class BillingConfigFromAdapter(
        private val paySdkAdapter: PlusPaySdkAdapter,
        private val dispatcher: CoroutineDispatcher,
    ) : GoogleBillingConfigInteractor {
        /**
         * Asks the pay SDK anew on each call, with a fresh payment trace on the given dispatcher;
         * nothing is cached.
         */
        override suspend fun getConfig(): GoogleBillingConfig {
            // Without Google Play billing (the store refuses) there is no billing country.
            val config = try {
                paySdkAdapter.getGoogleBillingConfig(PaymentTrace.create(null, dispatcher))
            } catch (e: com.yandex.plus.pay.api.exception.PlusPayException) {
                // Only PlusPayException becomes null here; any other exception propagates out of
                // getConfig.
                null
            }
            // With no config, the result is an empty country code and native payment off. When a
            // config's country is null, only the country falls back to empty.
            return GoogleBillingConfig(config?.googleCountryCode.orEmpty(), config?.isNativePaymentAllowed ?: false)
        }
    }

    private companion object {
        /**
         * Name of the log folder inside the app's cache directory.
         */
        const val LOGS_DIRECTORY = "plus_sdk_logs"
    }
}
