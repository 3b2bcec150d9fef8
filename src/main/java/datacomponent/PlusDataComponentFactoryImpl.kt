package datacomponent

import balances.ViewStateHolder
import billing.GoogleBillingConfig
import billing.GoogleBillingConfigInteractor
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.paytrace.PlusPayPlusSdkTraceLogger
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusDataComponent
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.network.urls.PlusSdkUrlProviders
import com.yandex.plus.home.subscription.PurchaseGooglePlaySubscriptionInteractor
import com.yandex.plus.home.subscription.PurchaseNativeSubscriptionInteractorImpl
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.utils.LogsFileManager
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.resources.core.PlusSdkStringsResolverImpl
import com.yandex.plus.ui.core.theme.PlusTheme
import config.PlusSdkConfig as UrlsConfig
import counter.PlusCounterInteractor
import facade.PlusFacade
import geo.ProductInfoHolder
import gp0.SettingsRepository
import homeconfig.HomeConfigurationInteractor
import interactor.PurchaseNativeSubscriptionInteractor
import interactor.PurchaseSubscriptionInteractor
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import metrica.PlusSdkConfig
import provider.UrlProvider
import repository.ExperimentsRepository
import strings.StringsResolver
import tracing.PayTraceLogger

/**
 * Builds the SDK's data layer from the host's dependencies. The flags are read through the given
 * functions on each call, so the data component sees the current flags.
 */
internal class PlusDataComponentFactoryImpl(
    private val getCommonFlags: () -> PlusCommonFlags,
    private val getSdkFlags: () -> PlusSdkFlags,
) {

    fun create(
        dependencies: sdk.PlusSdkDependencies,
        analyticsComponent: PlusAnalyticsComponent,
        paySdkAdapter: PlusPaySdkAdapter,
        metricaIdsProvider: PlusSdkConfig,
        homeTheme: StateFlow<PlusTheme>,
        dispatchersProvider: DispatchersProvider,
    ): PlusDataComponent = PlusDataComponentImpl(dependencies, analyticsComponent, paySdkAdapter, metricaIdsProvider, homeTheme, dispatchersProvider)

    private class PlusDataComponentImpl(
        dependencies: sdk.PlusSdkDependencies,
        analyticsComponent: PlusAnalyticsComponent,
        private val paySdkAdapter: PlusPaySdkAdapter,
        override val metricaIdsProvider: PlusSdkConfig,
        override val homeTheme: StateFlow<PlusTheme>,
        dispatchersProvider: DispatchersProvider,
    ) : PlusDataComponent {
        private val logsDir = File(dependencies.context.cacheDir, LOGS_DIRECTORY)

        // The host gives no settings store, experiments client, location, bank or wallet: those answer empty.
        override val settingsRepository = object : SettingsRepository {
            override fun findSetting(key: String) = null
        }
        override val plusFacade = object : PlusFacade {}
        override val purchaseReporter = PlusWebHomePurchaseReporter({ analyticsComponent.eventReporter }, dependencies.stateFlow)
        override val googleBillingConfigInteractor: GoogleBillingConfigInteractor =
            BillingConfigFromAdapter(paySdkAdapter, dispatchersProvider.defaultDispatcher)
        override val urlProviders = PlusSdkUrlProviders(object : UrlsConfig {
            override val baseUrlProvider: UrlProvider = this
        })
        override val plusCounterInteractor = object : PlusCounterInteractor {}
        override val productInfoStore = object : ProductInfoHolder {
            override fun getGeoLocation() = null
        }
        override val viewStateHolder = object : ViewStateHolder {}
        override val subscriptionInfoHolder = object : SubscriptionInfoHolder {}
        override val compositeSubscriptionInfoHolder = object : CompositeSubscriptionInfoHolder {}
        override val logsFileManager = LogsFileManager(logsDir, dependencies.localeProvider::provideLocale)
        override val logsDirectory: String = logsDir.absolutePath
        override val stringsResolver: StringsResolver by lazy {
            PlusSdkStringsResolverImpl(dependencies.context, paySdkAdapter.getBrandType())
        }
        override val walletProvider: WalletProviderInternal? = null
        override val bankProvider: BankProviderInternal? = null
        override val homeConfigurationInteractor = object : HomeConfigurationInteractor {}
        override val traceLogger: PayTraceLogger = PlusPayPlusSdkTraceLogger({ true }, dispatchersProvider.defaultDispatcher)
        override val experimentsRepository = object : ExperimentsRepository {
            override suspend fun getExperiments() = null
        }
        override val sdkModulesManager = object : PlusDataComponent.SdkModulesManager {}
        override val plaqueDataStore = object : PlusDataComponent.PlaqueDataStore {}

        override fun getPurchaseNativeSubscriptionInteractor(): PurchaseNativeSubscriptionInteractor =
            PurchaseNativeSubscriptionInteractorImpl(paySdkAdapter)

        override fun getPurchaseInAppSubscriptionInteractor(): PurchaseSubscriptionInteractor =
            PurchaseGooglePlaySubscriptionInteractor(paySdkAdapter)
    }

    /** The pay SDK's Google billing country; an empty country and no card payment when it gives none. */
    private class BillingConfigFromAdapter(
        private val paySdkAdapter: PlusPaySdkAdapter,
        private val dispatcher: CoroutineDispatcher,
    ) : GoogleBillingConfigInteractor {
        override suspend fun getConfig(): GoogleBillingConfig {
            val config = paySdkAdapter.getGoogleBillingConfig(PaymentTrace.create(null, dispatcher))
            return GoogleBillingConfig(config?.googleCountryCode.orEmpty(), config?.isNativePaymentAllowed ?: false)
        }
    }

    private companion object {
        const val LOGS_DIRECTORY = "plus_sdk_logs"
    }
}
