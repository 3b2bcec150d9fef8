/*
 * Wires the SDK's internal parts into one object. Most collaborators sit in lazy holders, and the
 * data component built by the factory is the hub that the interactors, flag holders and prefetch
 * manager read from. Construction is not fully lazy: creating loadPrefetch evaluates the prefetch
 * manager, which builds the data component along with analytics, benchmark and the pay adapter.
 * The init block then initializes that component, logs the dependencies and tracks an init event.
 * Flags come from two holders fed by the data component's experiments and SDK configuration, and
 * asking the SDK holder for its default schedules the one-time prefetch load.
 */
package com.yandex.plus.home

import android.os.Build
import brand.BrandTypeProvider
import com.google.gson.Gson
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.featureflags.PlusFlagsHolder
import com.yandex.plus.home.analytics.evgen.EvgenGlobalParamsProviderFactoryImpl
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusDataComponent
import com.yandex.plus.home.api.info.PlusInfoInteractorImpl
import com.yandex.plus.home.api.prefetch.PrefetchManager
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.benchmark.PlusBenchmarker
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import concurrency.RunOnce
import datacomponent.PlusDataComponentFactoryImpl
import familyinvite.InviteToFamilyInteractor
import com.yandex.plus.core.dispatchers.DispatchersProvider
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import locale.localeString
import metrica.MetricaIdsProvider
import metrica.MetricaReporterHolder
import metrica.MetricaReportersProvider
import metrica.MetricaSessionControllerProvider
import metrica.MetricaUserConsumerProvider
import redalerts.RedAlertCallback
import redalerts.RedAlertsInteractorImpl
import com.yandex.plus.home.api.PlusBenchmarkComponent
import sdk.PlusSdkDependencies
import sdk.SdkComponentLifecycleEventFlowHolder
import user.GetUserInteractorImpl
import util.asString

internal abstract class PlusSdkInternal<D : PlusSdkDependencies>(
    public val dependencies: D,
    metricaIdsProvider: MetricaIdsProvider,
    metricaUserConsumerProvider: MetricaUserConsumerProvider,
    metricaSessionControllerProvider: MetricaSessionControllerProvider,
    metricaReporterProviders: MetricaReportersProvider,
    plusBenchmarker: PlusBenchmarker,
    dispatchersProvider: DispatchersProvider
) {
    protected val benchmarker: PlusBenchmarker = plusBenchmarker

    protected val dispatchersProvider: DispatchersProvider = dispatchersProvider

    /**
     * The singleton function object serves as the initializer, so each SDK instance creates one
     * manager on first access and shares it with the data component.
     */
    protected val homeAnalyticsManager = lazy(PlusSdkInternalHomeAnalyticsManager)

    /**
     * The factory gets function references rather than flag values, so each read asks the holders
     * for their current flags.
     */
    private val dataComponentFactory = lazy { PlusDataComponentFactoryImpl(::getActualCommonFlags, ::getActualSdkFlags) }

    private val paySdkAdapter = lazy { dependencies.payAdapterFactory.create(dispatchersProvider) }

    protected val sdkComponentLifecycleEventFlowHolder = lazy { SdkComponentLifecycleEventFlowHolder() }

    /**
     * Building this forces the analytics, benchmark, home analytics, lifecycle holder and pay
     * adapter lazies. getHomeComponent returns this instance.
     */
    private val dataComponent = lazy {
        dataComponentFactory.value.create(
            dependencies,
            getAnalyticsComponent(),
            getBenchmarkComponent(),
            homeAnalyticsManager.value,
            sdkComponentLifecycleEventFlowHolder.value,
            getPaySdkAdapter(),
            getPaySdkAdapter(),
            metricaIdsProvider,
            dispatchersProvider
        )
    }

    /**
     * Every provider is passed as a lambda, so global params, the user consumer, the session
     * controller and reporters are resolved only when the analytics component invokes them, not
     * while it is built.
     */
    private val analyticsComponent = lazy {
        PlusAnalyticsComponent(
            dependencies,
            { analyticsGlobalParamsProvider.value },
            { diagnosticGlobalParamsProvider.value },
            {
                metricaUserConsumerProvider.getUserConsumer()
            },
            {
                metricaSessionControllerProvider.getSessionController()
            },
            {
                MetricaReporterHolder { metricaReporterProviders }
            },
            sdkComponentLifecycleEventFlowHolder.value,
            dispatchersProvider.defaultDispatcher
        )
    }

    private val benchmarkComponent = lazy { PlusBenchmarkComponent(benchmarker) }

    /**
     * Both this interactor and badgeDataInteractor read the same plus info repository from the
     * data component.
     */
    protected val plusInfoInteractor = lazy { PlusInfoInteractorImpl(getHomeComponent().getPlusInfoRepository()) }

    protected val badgeDataInteractor = lazy {
        BadgeDataInteractor(getHomeComponent().getPlusInfoRepository())
    }

    /**
     * The interactor gets its own scope on the default dispatcher. Because of SupervisorJob, one
     * failed child coroutine does not cancel its siblings.
     */
    private val redAlertsInteractor = lazy {
        RedAlertsInteractorImpl(
            getHomeComponent().redAlertsRepository,
            getHomeComponent().redAlertsStorage,
            CoroutineScope(SupervisorJob() + dispatchersProvider.defaultDispatcher)
        )
    }

    /**
     * This callback and redAlertCounterCallback share the single redAlertsInteractor instance.
     */
    protected val redAlertCallback = lazy {
        RedAlertCallback(redAlertsInteractor.value, getAnalyticsComponent().redAlertReporter)
    }

    public val redAlertCounterCallback = lazy {
        RedAlertCounterCallback(redAlertsInteractor.value)
    }

    protected val getUserInteractor = lazy {
        GetUserInteractorImpl(getHomeComponent().userRepository)
    }

    protected val inviteToFamilyInteractor = lazy {
        InviteToFamilyInteractor(getHomeComponent().familyInviteRepository)
    }

    /**
     * The user agent goes in as a function object, so the WebView lookup runs only when
     * PrefetchManager invokes it. Flags are read through getActualSdkFlags.
     */
    private val prefetchManager = lazy {
        PrefetchManager(
            getHomeComponent().prefetchApi,
            PlusSdkInternalPrefetchUserAgent(this),
            ::getActualSdkFlags,
            dependencies.context.cacheDir.absolutePath,
            CoroutineScope(SupervisorJob() + dispatchersProvider.defaultDispatcher)
        )
    }

    /**
     * Both providers read globalParamsProviderFactory, which is assigned before loadPrefetch and
     * the init block run, so forcing them during construction finds it set.
     */
    private val analyticsGlobalParamsProvider = lazy { globalParamsProviderFactory.value.createAnalyticsGlobalParamsProvider() }

    private val diagnosticGlobalParamsProvider = lazy { globalParamsProviderFactory.value.createDiagnosticGlobalParamsProvider() }

    private val globalParamsProviderFactory = lazy {
        val localeProvider = dependencies.localeProvider
        // The brand comes from the pay adapter on every invocation, not once here.
        val getBrandType = PlusSdkInternalGlobalParamsBrandType(BrandTypeProvider(getPaySdkAdapter()::getBrandType))
        val manufacturer = Build.MANUFACTURER
        // The manufacturer is prefixed unless the model already starts with it, ignoring case. For
        // example, manufacturer "Maker" with model "X1" gives "Maker X1", while model "maker X1"
        // stays as is.
        var deviceName = Build.MODEL
        if (!deviceName.startsWith(manufacturer, ignoreCase = true)) {
            deviceName = "$manufacturer $deviceName"
        }
        // The session id, experiments manager and cached SDK data are passed as a lambda or lazy,
        // so each read sees their current values.
        EvgenGlobalParamsProviderFactoryImpl(
            dependencies.packageName,
            dependencies.versionName,
            dependencies.serviceName,
            getBrandType,
            { PlusSdkLogger.sessionId.toString() },
            lazy { getHomeComponent().getExperimentsManager() },
            dependencies.stateFlow,
            { getHomeComponent().getPlusInfoRepository().getCachedSdkData() },
            dependencies.additionalParams,
            metricaIdsProvider::getAppName,
            metricaIdsProvider::getAppInstanceId,
            metricaIdsProvider::getDeviceId,
            deviceName,
            Build.VERSION.SDK_INT.toString()
        )
    }

    /**
     * The three lambdas supply the default flags, the experiments and the SDK configuration. The
     * last two query the data component each time they are called.
     */
    protected val commonFlagsHolder: PlusFlagsHolder<PlusCommonFlags> = PlusFlagsHolder(
        PlusCommonFlags.Companion::DEFAULT,
        {
            getHomeComponent().getExperimentsManager().getExperiments()
        },
        {
            getHomeComponent().getSdkConfigurationManager().getSdkConfiguration()
        },
    )

    protected val sdkFlagsHolder: PlusFlagsHolder<PlusSdkFlags> = PlusFlagsHolder(
        {
            // Every call of this default provider launches a new coroutine on the IO dispatcher.
            // The provider then returns DEFAULT at once, without waiting for the prefetch.
            CoroutineScope(dispatchersProvider.ioDispatcher).launch {
                // Loads the prefetch only once, even when several coroutines get here
                val prefetchLoader = loadPrefetch
                // This is a double-checked guard. The unlocked read skips the lock once loading
                // has started, and the recheck under the lock lets only one caller set isInvoked.
                // The action runs after the lock is released. Since the flag is set first, a
                // failed action is not retried.
                if (!prefetchLoader.isInvoked) {
                    val lock = prefetchLoader.lock
                    lock.lock()
                    try {
                        if (prefetchLoader.isInvoked) {
                            return@launch
                        }
                        prefetchLoader.isInvoked = true
                    } finally {
                        lock.unlock()
                    }
                    prefetchLoader.action()
                }
            }
            PlusSdkFlags.DEFAULT
        },
        {
            getHomeComponent().getExperimentsManager().getExperiments()
        },
        {
            getHomeComponent().getSdkConfigurationManager().getSdkConfiguration()
        }
    )

    /**
     * The bound reference evaluates prefetchManager.value on this line, so constructing the SDK
     * already creates the prefetch manager and the data component. Both flag holders are assigned
     * by now. Because this is a var, replacing it changes which RunOnce the SDK flags default
     * consults.
     */
    public var loadPrefetch: RunOnce = RunOnce(prefetchManager.value::loadPrefetch)

    protected val messagesAdapter = lazy { PlusWebMessagesAdapter(Gson()) }

    /**
     * This block runs after every property initializer above, so all the holders and loadPrefetch
     * exist.
     */
    init {
        // This call initializes the same data component that was already built while loadPrefetch
        // was assigned.
        getHomeComponent().initialize()

        // Nullable dependencies are logged only as present or absent booleans. The experiments and
        // SDK configuration are read from the data component at this moment.
        PlusSdkLogger.error(
            PlusLogTag.SDK,
            """
                Init plus sdk
                environment = ${dependencies.environment}
                acceptLanguage = ${dependencies.localeProvider.localeString()}
                passportUid = ${dependencies.passportUid.value.asString()}
                location = ${dependencies.location?.value}
                serviceName = ${dependencies.serviceName}
                versionName = ${dependencies.versionName}
                cache = ${dependencies.cache != null}
                httpClientBuilder = ${dependencies.httpClientBuilder != null}
                packageName = ${dependencies.packageName}
                additionalParams = ${dependencies.additionalParams()}
                hostScheme = ${dependencies.hostScheme}
                testIdsOverride = ${dependencies.testIdsOverride}
                hostProviders = ${dependencies.hostProviders != null}
                source = ${dependencies.source}
                bankSdkProvider = ${dependencies.bankSdkProvider != null}
                plaqueComponentFactory = ${dependencies.plaqueComponentFactory != null}
                experiments = ${getHomeComponent().getExperimentsManager().getExperiments()}
                sdkConfiguration = ${getHomeComponent().getSdkConfigurationManager().getSdkConfiguration()}
            """.trimIndent()
        )

        // The benchmarker gets a lambda, so global params are computed when it asks, not here.
        benchmarker.globalParamsProvider = {
            analyticsGlobalParamsProvider.value.getGlobalParams().params
        }

        val analytics = getAnalyticsComponent().analytics
        val params = LinkedHashMap<String, Any>()
        // The event carries only a "_meta" entry built from makeMeta with 1 and an empty map.
        params["_meta"] = analytics.makeMeta(1, HashMap<String, Any>())
        analytics.trackEvent("PlusHome.SDK.Init", params)
    }

    /**
     * This getter and getActualSdkFlags are handed as references to dataComponentFactory and
     * PrefetchManager, so they always delegate to the holders' getFlags.
     */
    private fun getActualCommonFlags(): PlusCommonFlags {
        return commonFlagsHolder.getFlags()
    }

    private fun getActualSdkFlags(): PlusSdkFlags {
        return sdkFlagsHolder.getFlags()
    }

    public fun getAnalyticsComponent(): PlusAnalyticsComponent {
        return analyticsComponent.value
    }

    public fun getBenchmarkComponent(): PlusBenchmarkComponent {
        return benchmarkComponent.value
    }

    public fun getHomeComponent(): PlusDataComponent {
        return dataComponent.value
    }

    public fun getPaySdkAdapter(): PlusPaySdkAdapter {
        return paySdkAdapter.value
    }
}
