/*
 * Builds a PlusPayImpl from a fixed set of host-supplied dependencies each time it is invoked. The
 * steps run in order. First a reporters factory is made with no external reporters. A logger is
 * built from that factory and the Metrica providers, and it logs an init line. Then each optional
 * setting is left null or replaced by its default, and every value is passed to PlusPayImpl. The
 * same logger, Metrica providers, flags and dispatchers go to both the logger and the new
 * PlusPayImpl.
 */
package com.yandex.plus.pay

import com.yandex.plus.core.account.UserState
import android.content.Context
import benchmark.Benchmarker
import com.yandex.plus.core.benchmark.Benchmark
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.common.api.log.PlusPayLoggerInternalImpl
import com.yandex.plus.pay.internal.PlusPayImpl
import com.yandex.plus.pay.internal.network.DefaultSimOperatorInfoProvider
import defaults.DefaultLocaleProvider
import com.yandex.plus.core.dispatchers.DispatchersProvider
import environment.EnvironmentProvider
import geo.GeoLocationState
import kotlin.reflect.KFunction0
import kotlinx.coroutines.flow.StateFlow
import locale.LocaleProvider
import logging.ExternalLogger
import com.yandex.plus.core.analytics.logging.LogTag
import metrica.MetricaProvider
import okhttp3.OkHttpClient
import providers.PlusPayHostProviders
import providers.SimOperatorInfoProvider
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporting.ErrorReporter
import reporting.EventReporter
import reporting.MetricaReporterProviders
import reporting.MetricaSessionControllerProvider
import reporting.MetricaUserConsumerProvider
import reporting.PlusSdkConfig
import reporting.PlusSdkUserConsumerAndReportersFactory
import reporting.StatboxReporter
import transactions.TransactionApiFactory
import utils.AppVersionUtils

/**
 * Holds the caller's settings and providers. Nothing is cached, so each invoke builds a new logger
 * and a new PlusPayImpl from them.
 */
internal class PlusPayCreateLambda(
    private val context: Context,
    private val serviceName: String,
    private val clientSource: String,
    private val clientSubSource: String,
    private val accountStateFlow: StateFlow<UserState>,
    private val serviceChannel: String,
    private val actualEnvironmentProvider: EnvironmentProvider,
    private val brandType: PlusSdkBrandType,
    private val dispatchersProvider: DispatchersProvider,
    private val metricaProvider: MetricaProvider,
    private val metricaIdsProvider: PlusSdkConfig,
    private val metricaUserConsumerProvider: MetricaUserConsumerProvider,
    private val metricaSessionControllerProvider: MetricaSessionControllerProvider,
    private val metricaReporterProviders: MetricaReporterProviders,
    private val isMetricaLogsEnabled: () -> Boolean,
    private val isBenchmarksNeeded: KFunction0<Boolean>,
    private val benchmarker: Benchmarker,
) : (Benchmark) -> PlusPayImpl {

    override fun invoke(benchmark: Benchmark): PlusPayImpl {
        // All four external reporters are null, so the factory receives null in every reporter
        // slot.
        val externalEventReporterResult: EventReporter? = null
        val externalErrorReporterResult: ErrorReporter? = null
        val externalDiagnosticReporterResult: DiagnosticReporter? = null
        val externalStatboxReporterResult: StatboxReporter? = null
        val userConsumerAndReportersFactory = PlusSdkUserConsumerAndReportersFactory(
            externalEventReporterResult,
            externalErrorReporterResult,
            externalDiagnosticReporterResult,
            externalStatboxReporterResult,
        )
        // No external logger is supplied, so the internal logger gets null in that slot.
        val externalLogger: ExternalLogger? = null
        // The logger is made before PlusPayImpl so that init can be logged first, and this same
        // instance is then handed to PlusPayImpl.
        val logger = PlusPayLoggerInternalImpl(
            context,
            actualEnvironmentProvider.environment,
            metricaProvider,
            metricaUserConsumerProvider,
            metricaReporterProviders,
            isMetricaLogsEnabled,
            isBenchmarksNeeded,
            userConsumerAndReportersFactory,
            externalLogger,
            dispatchersProvider,
        )
        // Runs once per invoke, under the Init tag, with null as the third argument.
        logger.info(LogTag.Init, "Init PlusPay", null)
        val clientAppVersionResult: String? = null
        // clientAppVersionResult is null, so the version name always comes from AppVersionUtils
        // for this context.
        val clientAppVersion = clientAppVersionResult ?: AppVersionUtils.getAppVersionName(context)
        // subServiceName is null here, so resolvedServiceName is always "PlusPaySDK". The caller's
        // serviceName is still passed separately as PlusPayImpl's first argument.
        val subServiceName: String? = null
        // A missing or blank sub-service name falls back to the SDK's default service name
        val resolvedServiceName = if (!subServiceName.isNullOrBlank()) subServiceName else "PlusPaySDK"
        val actualBrandType = brandType
        val localeProviderResult: LocaleProvider? = null
        // localeProviderResult is null, so DefaultLocaleProvider is always used.
        val localeProvider = localeProviderResult ?: DefaultLocaleProvider
        // clid, app distribution, HTTP client builder, geolocation flow, host providers, test id
        // overrides and transaction API factory all stay null and reach PlusPayImpl as null.
        val clidResult: String? = null
        val appDistributionResult: String? = null
        val httpClientBuilderResult: OkHttpClient.Builder? = null
        val simOperatorInfoProviderResult: SimOperatorInfoProvider? = null
        // No provider is supplied, so a new DefaultSimOperatorInfoProvider is created for the
        // context on each invoke.
        val actualSimOperatorInfoProvider = simOperatorInfoProviderResult ?: DefaultSimOperatorInfoProvider(context)
        val geoLocationStateFlowResult: StateFlow<GeoLocationState>? = null
        val plusPayHostProvidersResult: PlusPayHostProviders? = null
        val testIdsOverrideResult: List<Long>? = null
        val externalTransactionApiFactory: TransactionApiFactory? = null

        // Arguments are positional and must match PlusPayImpl's constructor order. serviceName,
        // resolvedServiceName, serviceChannel, clientSource and clientSubSource are all strings,
        // so swapping two of them would still compile but pass wrong values.
        val impl = PlusPayImpl(
            serviceName,
            resolvedServiceName,
            serviceChannel,
            clientSource,
            clientSubSource,
            localeProvider,
            actualEnvironmentProvider,
            context,
            clidResult,
            appDistributionResult,
            httpClientBuilderResult,
            actualSimOperatorInfoProvider,
            accountStateFlow,
            geoLocationStateFlowResult,
            plusPayHostProvidersResult,
            logger,
            testIdsOverrideResult,
            externalTransactionApiFactory,
            actualBrandType,
            clientAppVersion,
            metricaProvider,
            metricaIdsProvider,
            metricaUserConsumerProvider,
            metricaSessionControllerProvider,
            metricaReporterProviders,
            isMetricaLogsEnabled,
            isBenchmarksNeeded,
            benchmarker,
            dispatchersProvider,
        )
        return impl
    }
}
