/*
 * Builds the SDK's root from the host's PlusSdkConfig and hands out one component per host screen.
 * create turns the config into Dependencies, wires the analytics ids and a lazily loaded event
 * reporter, and calls the private constructor; createComponent is then called once per screen.
 * Every component gets the same home component, update notifier, update reporter and lifecycle
 * listener. So a Plus-points update reported by any page refreshes the one shared repository, and
 * the listener counts live components across all screens to emit the first-created and
 * last-destroyed events.
 */
package com.yandex.plus.home

import brand.BrandTypeProvider
import com.yandex.plus.core.analytics.AnalyticsReporter
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.home.api.PlusSdkComponentLifecycleEvent
import com.yandex.plus.home.api.PlusSdkConfig
import com.yandex.plus.home.benchmark.PlusBenchmarker
import com.yandex.plus.home.webview.bridge.OutMessage.UpdateTargetsState.Target
import com.yandex.plus.metrica.utils.Metrica6Facade
import com.yandex.plus.metrica.utils.ReporterLoader
import com.yandex.plus.core.state.UpdateTargetNotifier
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import localresources.LocalResourcesProvider
import locale.LocaleProvider
import metrica.MetricaIdsProvider
import metrica.MetricaReportersProvider
import ru.yandex.mobile.gasstations.R
import sdk.PlusComponentDependencies
import sdk.PlusSdkComponentLifecycleListener
import sdk.PlusSdkDependencies
import updatetarget.UpdateTargetReporter

/**
 * The host's entry to the plus SDK, made once for the app by [create]: the SDK's root, with the
 * host's dependencies, that makes the component each host screen's views are built from.
 */
internal class PlusSdk private constructor(
    dependencies: PlusSdkDependencies,
    metricaIdsProvider: MetricaIdsProvider,
    metricaReportersProvider: MetricaReportersProvider,
    dispatchersProvider: PlusDispatchersProvider,
) : PlusSdkInternal<PlusSdkDependencies>(
    dependencies,
    metricaIdsProvider,
    { null },
    { null },
    metricaReportersProvider,
    PlusBenchmarker({ false }, emptyList(), dispatchersProvider),
    dispatchersProvider,
) {

    // One notifier for the whole root, handed to every component that createComponent makes, so
    // all screens share it.
    private val updateTargetNotifier = UpdateTargetNotifier()

    /** The page's report of changed Plus points reloads the user's Plus data. */
    private val updateTargetReporter = object : UpdateTargetReporter {
        // Only ALL or PLUS_POINTS triggers a reload: for example {PLUS_POINTS} calls
        // updateSdkData, while an empty set or a set with only other targets does nothing.
        override fun reportUpdateTargets(targets: Set<Target>) {
            if (Target.ALL in targets || Target.PLUS_POINTS in targets) getHomeComponent().getPlusInfoRepository().updateSdkData()
        }
    }

    /** Tells the analytics when the first of this SDK's components is attached and the last destroyed. */
    private val componentLifecycleListener = object : PlusSdkComponentLifecycleListener {
        // Components attached minus components destroyed, kept atomic so that two components
        // changing it at once each see a distinct count.
        private val attached = AtomicInteger()

        override fun onAttach() {
            // getAndIncrement returns the count before the increment, so only the attach that
            // moves it from 0 to 1 emits; the next attach, from 1 to 2, emits nothing.
            if (attached.getAndIncrement() == 0) {
                sdkComponentLifecycleEventFlowHolder.value.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.FIRST_COMPONENT_CREATED)
            }
        }

        // Detach and stop leave the count as it is; only attach and destroy move it.
        override fun onDetach() = Unit

        override fun onStop() = Unit

        override fun onDestroy() {
            // decrementAndGet returns the count after the decrement, so only the destroy that
            // takes it from 1 to 0 emits; a later attach starts again from 0 and emits the
            // first-created event once more.
            if (attached.decrementAndGet() == 0) {
                sdkComponentLifecycleEventFlowHolder.value.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.LAST_COMPONENT_DESTROYED)
            }
        }
    }

    /** A component for one host screen: its lifecycle, sign-in and card choice; it reads this SDK's flags. */
    fun createComponent(componentDependencies: PlusComponentDependencies): PlusSdkComponentInternal =
        object : PlusSdkComponentInternal(
            dependencies,
            componentDependencies,
            getHomeComponent(),
            getAnalyticsComponent(),
            componentLifecycleListener,
            homeAnalyticsManager.value,
            getBenchmarkComponent(),
            badgeDataInteractor.value,
            plusInfoInteractor.value,
            updateTargetNotifier,
            updateTargetReporter,
            object : LocalResourcesProvider {},
            messagesAdapter.value,
            null,
            null,
            getPaySdkAdapter(),
            BrandTypeProvider(getPaySdkAdapter()::getBrandType),
            dispatchersProvider,
        ) {}.also { it.getSdkFlags = sdkFlagsHolder::getFlags }

    /** What the host's config gives the SDK; the host's screen itself is not kept. */
    private class Dependencies(config: PlusSdkConfig) : PlusSdkDependencies {
        /**
         * Only the application context is kept; the !! throws during create if the activity
         * returns no application context.
         */
        override val context = config.activity.applicationContext!!
        override val environment = config.environment
        override val serviceName = config.serviceName
        /**
         * Read once, when Dependencies is built; a null versionName becomes an empty string.
         */
        override val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        override val packageName: String = context.packageName
        /**
         * The default locale is read on each call, so a change to it made later is seen by the
         * SDK.
         */
        override val localeProvider = object : LocaleProvider {
            override fun provideLocale(): Locale = Locale.getDefault()
        }

        // Without the user's authorization the link opens as it is.
        override val getAuthorizedUrl = config.getAuthorizedUrlWithRetry.let { getAuthorizedUrlWithRetry ->
            { url: String, tld: String, uid: Long -> getAuthorizedUrlWithRetry(url, tld, uid) ?: url }
        }
        /**
         * The external link opener, plaque, plaque settings and sales config are all left unset
         * for this host.
         */
        override val externalLinkOpener: ((String) -> Boolean)? = null
        override val plaqueComponentFactory: PlusSdkDependencies.PlaqueComponentFactory? = null
        override val plaqueSettings: PlusSdkDependencies.PlaqueSettings? = null
        override val salesConfig: PlusSdkDependencies.SalesConfig? = null
        /**
         * Fixed light and dark styles from this app's resources, whatever theme the config gives.
         */
        override val homeThemes = object : PlusSdkDependencies.HomeThemes {
            override fun lightTheme() = R.style.PlusSDK_Theme_Home_Light
            override fun darkTheme() = R.style.PlusSDK_Theme_Home_Dark
        }
        override val webViewSettings = null
        override val webViewConfig: PlusSdkDependencies.WebViewConfig? = null
        /**
         * The config's flows are handed on as they are, so later changes to account, uid and theme
         * reach the SDK.
         */
        override val stateFlow = config.accountState
        override val theme = config.theme
        override val imageLoader = config.imageLoader
        override val passportUid = config.passportUid
        /**
         * The factory calls provider.getAdapter() each time it is asked for an adapter, rather
         * than keeping one result.
         */
        override val payAdapterFactory = config.plusPaySdkAdapterProvider.let { provider ->
            PlusSdkDependencies.PayAdapterFactory { provider.getAdapter() }
        }
    }

    /** The SDK's events and errors, reported to the host's AppMetrica when it has the library. */
    private class MetricaAnalyticsReporter(loadReporter: () -> io.appmetrica.analytics.IReporter?) : AnalyticsReporter {
        /**
         * The loader runs on the first reported event and only once; if it returns null, the
         * reporter stays null and every later event is dropped.
         */
        private val reporter by lazy(loadReporter)

        /**
         * Both overloads do nothing while no reporter could be loaded.
         */
        override fun reportEvent(eventName: String, attributes: Map<String, Any>) {
            reporter?.reportEvent(eventName, attributes)
        }

        override fun reportEvent(eventName: String, value: String) {
            reporter?.reportEvent(eventName, value)
        }
    }

    companion object {
        /** The system property that points the SDK at its backend, for a run on this machine. */
        const val BACKEND_URL_PROPERTY: String = "plus.backend.url"

        /**
         * The API key that create passes to ReporterLoader for the SDK's own reporter.
         */
        private const val METRICA_API_KEY = "<plus-home-metrica-api-key>"

        /**
         * Builds Dependencies first, because the ids and the reporter loader both need its context
         * and package name.
         */
        @JvmStatic
        fun create(config: PlusSdkConfig): PlusSdk {
            val dependencies = Dependencies(config)
            val context = dependencies.context
            // One facade is shared by the id provider and every reporter loader.
            val metrica = Metrica6Facade()
            // The ids are read from the facade on each call, not when create runs.
            val metricaIds = object : MetricaIdsProvider {
                override fun getAppName() = dependencies.packageName
                override fun getAppInstanceId() = metrica.getUuid(context)
                override fun getDeviceId() = metrica.getDeviceId(context)
            }
            // Each time the provider is asked, it builds a new reporter around a new loader, and
            // that loader runs only on the reporter's first event.
            val reporters = MetricaReportersProvider {
                MetricaAnalyticsReporter(ReporterLoader(metrica, METRICA_API_KEY, context, false))
            }
            // A new dispatchers provider, which the constructor passes to both the benchmarker and
            // the base class.
            return PlusSdk(dependencies, metricaIds, reporters, PlusDispatchersProvider())
        }
    }
}
