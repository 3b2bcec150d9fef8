/*
 * Builds the pay SDK's analytics and diagnostic objects on first use and exposes them through
 * read-only getters. Every object is a lazy property, so nothing is built until a getter or
 * another lazy property reads it. The reporter is the hub: the diagnostic component and the
 * analytics helpers are built on top of it. The reporter is handed references to two global-params
 * providers, both made by one factory fed from the config and the caller's lambdas. Client source,
 * sub-source and the Plus SDK flag reach the helpers through one shared parameter object.
 */
package com.yandex.plus.pay.internal.di

import analytics.GlobalAnalyticsParams
import analytics.InternalAnalytics
import analytics.OriginProvider
import analytics.TarifficatorAnalytics
import analyticsimpl.InternalAnalyticsImpl
import analyticsimpl.TarifficatorAnalyticsImpl
import com.android.billingclient.api.h0_2
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.diagnostic.impl.DiagnosticComponent
import com.yandex.plus.pay.internal.analytics.PayReporterImpl
import com.yandex.plus.pay.internal.analytics.evgen.PayEvgenGlobalParamsProviderFactoryImpl
import config.PayConfig
import diagnostic.DiagnosticSettings
import com.yandex.plus.pay.common.internal.google.GooglePlayDiagnostic
import diagnostic.PayDiagnosticComponent
import experiments.ExperimentsManager
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.analytics.PayReporter

internal class PlusPayAnalyticsModule(
    val config: PayConfig,
    clientSource: String,
    clientSubSource: String,
    getSubscriptionStatus: () -> SubscriptionStatus,
    getExperimentsManager: () -> ExperimentsManager,
    val sdkComponent: Logger,
) {

    /**
     * Property references are passed rather than values, so the params factory and its providers
     * are created only when the reporter invokes these references, not when the reporter itself is
     * built.
     */
    private val reporter by lazy {
        PayReporterImpl(
            logger = sdkComponent.eventReporter(),
            analyticsLogger = ::analyticsGlobalParamsProvider,
            diagnosticLogger = ::diagnosticGlobalParamsProvider,
        )
    }

    /**
     * Reading payReporter here forces the reporter to be created before the diagnostic component.
     */
    private val diagnosticComponent by lazy {
        DiagnosticComponent(
            diagnostic = payReporter.diagnostic,
        )
    }

    private val originProvider by lazy { OriginProvider(globalAnalyticsParams) }

    private val analytics by lazy { h0_2(globalAnalyticsParams, payReporter) }
    private val internalAnalytics by lazy { InternalAnalyticsImpl(globalAnalyticsParams, payReporter) }
    private val tarifficatorAnalytics by lazy { TarifficatorAnalyticsImpl(globalAnalyticsParams, payReporter) }

    private val analyticsGlobalParamsProvider by lazy {
        globalParamsProviderFactory.createAnalyticsGlobalParamsProvider()
    }
    private val diagnosticGlobalParamsProvider by lazy {
        globalParamsProviderFactory.createDiagnosticGlobalParamsProvider()
    }

    /**
     * Session id, test info and device location and locale are wrapped in lambdas, so each read
     * returns the value at that moment; the experiments manager is fetched anew on every call.
     */
    private val globalParamsProviderFactory by lazy {
        PayEvgenGlobalParamsProviderFactoryImpl(
            clientId = config.clientId(),
            clientAppVersion = config.clientAppVersion,
            sdkVersion = config.sdkVersion,
            getSessionId = { PlusSdkLogger.sessionId.toString() },
            getTestInfo = { getExperimentsManager().testInfo() },
            getAccountState = config.accountState,
            getSubscriptionStatus = getSubscriptionStatus,
            metricaIds = config.metricaIds,
            utmInfo = config.utmInfo,
            deviceLocation = { config.deviceLocation.get() },
            deviceLanguage = { config.deviceLocale.get() },
            deviceRegion = { config.deviceLocale.get() },
        )
    }

    /**
     * isPlusSdk is true only when serviceName equals "PlusSDK" exactly, case included.
     */
    private val globalAnalyticsParams by lazy {
        GlobalAnalyticsParams(
            clientSource = clientSource,
            clientSubSource = clientSubSource,
            isPlusSdk = config.serviceName == "PlusSDK",
        )
    }

    val internalAnalyticsHelper: InternalAnalytics
        get() = internalAnalytics

    val originHelper: OriginProvider
        get() = originProvider

    val payDiagnosticComponent: PayDiagnosticComponent
        get() = diagnosticComponent

    val payReporter: PayReporter
        get() = reporter

    /**
     * Calls settings() on every access instead of caching the result here.
     */
    val diagnosticSettings: DiagnosticSettings
        get() = payDiagnosticComponent.settings()

    val tarifficatorAnalyticsHelper: TarifficatorAnalytics
        get() = tarifficatorAnalytics

    /**
     * Calls googlePlayDiagnostic() on each access in the same way.
     */
    val diagnosticState: GooglePlayDiagnostic
        get() = payDiagnosticComponent.googlePlayDiagnostic()
}
