package com.yandex.plus.home

import android.content.Context
import brand.BrandTypeProvider
import badges.BackendBadgeRepository
import com.google.gson.Gson
import com.yandex.plus.core.analytics.AnalyticsReporter
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.PlusSdkComponentLifecycleEvent
import com.yandex.plus.home.api.PlusSdkConfig
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.network.repository.PlusRepository
import com.yandex.plus.home.webview.bridge.OutMessage.UpdateTargetsState.Target
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter
import com.yandex.plus.metrica.utils.Metrica6Facade
import com.yandex.plus.metrica.utils.ReporterLoader
import counter.CounterRepository
import datacomponent.PlusDataComponentFactoryImpl
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.map
import localresources.LocalResourcesProvider
import locale.LocaleProvider
import metrica.PlusSdkConfig as MetricaIdsConfig
import plusinfo.PlusInfo
import plusinfo.PlusInfoInteractor
import ru.yandex.mobile.gasstations.R
import sdk.PlusComponentDependencies
import sdk.PlusSdkComponentLifecycleListener
import sdk.PlusSdkDependencies
import sdk.SdkComponentLifecycleEventFlowHolder
import sdkdata.SdkDataCache
import unnamed.AnalyticsGlobalParamsProvider
import unnamed.DiagnosticGlobalParamsProvider
import updatetarget.UpdateTargetReporter

/**
 * The host's entry to the plus SDK: made once per host screen by [create], it holds what the SDK's
 * components share (the host's dependencies, analytics, the data layer and the user's Plus data
 * from the plus backend) and makes the component that the host's views are built from.
 */
public class PlusSdk private constructor(private val config: PlusSdkConfig) {

    private val context: Context = config.activity.applicationContext

    private val dispatchersProvider = PlusDispatchersProvider()

    private val paySdkAdapter by lazy { config.plusPaySdkAdapterProvider.getAdapter() }

    internal val dependencies: PlusSdkDependencies = object : PlusSdkDependencies {
        override val context = this@PlusSdk.context
        override val environment = config.environment
        override val serviceName = config.serviceName
        override val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        override val packageName: String = context.packageName
        override val localeProvider = object : LocaleProvider {
            override fun provideLocale(): Locale = Locale.getDefault()
        }

        // Without the user's authorization the link opens as it is.
        override val getAuthorizedUrl = { url: String, tld: String, uid: Long -> config.getAuthorizedUrlWithRetry(url, tld, uid) ?: url }
        override val externalLinkOpener: ((String) -> Boolean)? = null
        override val plaqueComponentFactory: PlusSdkDependencies.PlaqueComponentFactory? = null
        override val plaqueSettings: PlusSdkDependencies.PlaqueSettings? = null
        override val salesConfig: PlusSdkDependencies.SalesConfig? = null
        override val homeThemes = object : PlusSdkDependencies.HomeThemes {
            override fun lightTheme() = R.style.PlusSDK_Theme_Home_Light
            override fun darkTheme() = R.style.PlusSDK_Theme_Home_Dark
        }
        override val webViewSettings = null
        override val webViewConfig: PlusSdkDependencies.WebViewConfig? = null
        override val stateFlow = config.accountState
    }

    private val sdkComponentLifecycleEventFlowHolder = SdkComponentLifecycleEventFlowHolder()

    private val analyticsComponent by lazy {
        PlusAnalyticsComponent(
            dependencies,
            { object : AnalyticsGlobalParamsProvider {} },
            { object : DiagnosticGlobalParamsProvider {} },
            { null },
            { null },
            { MetricaAnalyticsReporter(ReporterLoader(Metrica6Facade(), METRICA_API_KEY, context, false)) },
            sdkComponentLifecycleEventFlowHolder,
            dispatchersProvider.ioDispatcher,
        )
    }

    private val dataComponent by lazy {
        val metrica = Metrica6Facade()
        PlusDataComponentFactoryImpl({ PlusCommonFlags.DEFAULT }, { PlusSdkFlags.DEFAULT }).create(
            dependencies,
            analyticsComponent,
            paySdkAdapter,
            object : MetricaIdsConfig {
                override fun getAppName() = dependencies.packageName
                override fun getAppInstanceId() = metrica.getUuid(context)
                override fun getDeviceId() = metrica.getDeviceId(context)
            },
            config.theme,
            dispatchersProvider,
        )
    }

    private val plusRepository by lazy {
        PlusRepository(
            BackendBadgeRepository(
                System.getProperty(BACKEND_URL_PROPERTY) ?: context.getString(R.string.plus_backend_url),
                config.accountState,
                dispatchersProvider.ioDispatcher,
            ),
            SdkDataCache(),
            CounterRepository(),
            dispatchersProvider.mainDispatcher,
            dispatchersProvider.ioDispatcher,
            config.accountState,
            BadgeEvgenDiagnostic(),
        )
    }

    private val homeAnalyticsManager by lazy(PlusSdkInternalHomeAnalyticsManager)

    private val updateTargetNotifier = UpdateTargetNotifier()

    /** The page's report of changed Plus points reloads the user's Plus data. */
    private val updateTargetReporter = object : UpdateTargetReporter {
        override fun reportUpdateTargets(targets: Set<Target>) {
            if (Target.ALL in targets || Target.PLUS_POINTS in targets) plusRepository.updateSdkData()
        }
    }

    private val plusInfoInteractor = object : PlusInfoInteractor {
        override val plusInfoFlow get() = plusRepository.sdkData.map { sdkData ->
            sdkData.data?.let { data ->
                val status = when (data.subscription) {
                    Subscription.PLUS -> SubscriptionStatus.SUBSCRIPTION_PLUS
                    Subscription.NO_PLUS, Subscription.FROZEN -> SubscriptionStatus.NO_SUBSCRIPTION
                    else -> SubscriptionStatus.UNKNOWN
                }
                PlusInfo(data.balances.firstOrNull()?.amount ?: 0.0, status)
            }
        }
    }

    /** Tells the analytics when the first of this SDK's components is attached and the last destroyed. */
    private val componentLifecycleListener = object : PlusSdkComponentLifecycleListener {
        private val attached = AtomicInteger()

        override fun onAttach() {
            if (attached.getAndIncrement() == 0) {
                sdkComponentLifecycleEventFlowHolder.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.FIRST_COMPONENT_CREATED)
            }
        }

        override fun onDetach() = Unit

        override fun onStop() = Unit

        override fun onDestroy() {
            if (attached.decrementAndGet() == 0) {
                sdkComponentLifecycleEventFlowHolder.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.LAST_COMPONENT_DESTROYED)
            }
        }
    }

    /** A component for one host screen: its lifecycle, sign-in and card choice. */
    internal fun createComponent(componentDependencies: PlusComponentDependencies): PlusSdkComponentInternal =
        object : PlusSdkComponentInternal(
            dependencies,
            componentDependencies,
            dataComponent,
            analyticsComponent,
            componentLifecycleListener,
            homeAnalyticsManager,
            PlusBenchmarkComponent(),
            BadgeDataInteractor(plusRepository),
            plusInfoInteractor,
            updateTargetNotifier,
            updateTargetReporter,
            object : LocalResourcesProvider {},
            PlusWebMessagesAdapter(Gson()),
            null,
            null,
            paySdkAdapter,
            BrandTypeProvider(paySdkAdapter::getBrandType),
            dispatchersProvider,
        ) {}

    /** The SDK's events and errors, reported to the host's AppMetrica when it has the library. */
    private class MetricaAnalyticsReporter(loadReporter: () -> io.appmetrica.analytics.IReporter?) : AnalyticsReporter {
        private val reporter by lazy(loadReporter)

        override fun reportEvent(eventName: String, attributes: Map<String, Any>) {
            reporter?.reportEvent(eventName, attributes)
        }

        override fun reportEvent(eventName: String, value: String) {
            reporter?.reportEvent(eventName, value)
        }
    }

    public companion object {
        /** The system property that points the SDK at its backend, for a run on this machine. */
        public const val BACKEND_URL_PROPERTY: String = "plus.backend.url"

        private const val METRICA_API_KEY = "<plus-home-metrica-api-key>"

        @JvmStatic
        public fun create(config: PlusSdkConfig): PlusSdk = PlusSdk(config)
    }
}
