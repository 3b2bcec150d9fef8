/*
 * Builds the reporter, session, benchmark and diagnostic objects that the library's interfaces ask
 * for, each wrapped around an AppMetrica reporter or a histogram set obtained from Metrica6Facade.
 * Every getter goes through guardedCall, so a failure to obtain or wrap the underlying object
 * yields null instead of an exception. The error and event getters try the Yandex reporter first
 * and then the plain IReporter, while the rest use a single source. Both flag lambdas are
 * evaluated at most once, on first use; the logs flag reaches all three facade calls, the Pulse
 * flag only the Yandex one.
 */
package com.yandex.plus.metrica.utils

import android.content.Context
import com.yandex.plus.core.config.Environment
import com.yandex.pulse.histogram.ComponentHistograms
import im0.CoreReporterProvider
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import im0.ErrorReporter
import im0.ErrorReporterProvider
import reporting.EventReporter
import im0.ReporterProvider
import im0.SessionController
import im0.StatboxReporter
import im0.UserConsumer
import io.appmetrica.analytics.IReporter
import io.appmetrica.analytics.IReporterYandex
import km0.DefaultUiCameraModeViewImpl
import km0.DiagnosticReporterImpl
import km0.EventReporterImpl
import km0.SessionControllerImpl
import km0.StatboxReporterImpl
import km0.UserConsumerImpl
import om0.BenchmarkProvider
import om0.BenchmarkTracker
import pm0.BenchmarkTrackerImpl

internal class Metrica6ObjectProviders(
    context: Context,
    private val facade: Metrica6Facade,
    private val apiKey: String,
    private val histogramPrefix: String,
    private val libPackage: String,
    private val libVersion: String,
    private val environment: Environment,
    isLogsEnabled: () -> Boolean,
    isPulseNeeded: () -> Boolean,
) : ErrorReporterProvider, BenchmarkProvider, CoreReporterProvider, ReporterProvider {

    /**
     * Holds the application context rather than the given one, so the provider does not retain a
     * shorter-lived context such as an Activity.
     */
    private val context: Context = context.applicationContext
    /**
     * The lambda runs on the first facade call and its result is reused afterwards, so later
     * changes to the flag are not seen here.
     */
    private val logsEnabled = lazy(isLogsEnabled)
    private val pulseNeeded = lazy(isPulseNeeded)

    // Falls back to the plain reporter only when the Yandex reporter is unavailable.
    override fun getErrorReporter(): ErrorReporter? {
        // A throw from the facade or from the wrapper constructor also counts as unavailable, so
        // the plain reporter is tried next.
        return guardedCall({ reporterYandex }, { DefaultUiCameraModeViewImpl(it) })
            ?: guardedCall({ reporter }, { DefaultUiCameraModeViewImpl(it) })
    }

    override fun getEventReporter(): EventReporter? {
        return guardedCall({ reporterYandex }, { EventReporterImpl(it) })
            ?: guardedCall({ reporter }, { EventReporterImpl(it) })
    }

    /**
     * The single-element sequence yields that one result, or null when the plain reporter is
     * missing or fails.
     */
    override fun getSessionController(): SessionController? {
        return sequenceOf(
            guardedCall({ reporter }, { SessionControllerImpl(it) })
        )
            .firstOrNull { it != null }
    }

    /**
     * Only the histogram source is tried; null means histograms could not be obtained or wrapped.
     */
    override fun getBenchmarkTracker(): BenchmarkTracker? {
        return sequenceOf(
            guardedCall({ componentHistograms }, { BenchmarkTrackerImpl(it) })
        ).firstOrNull { it != null }
    }

    override fun getDiagnosticReporter(): DiagnosticReporter? {
        return sequenceOf(
            guardedCall({ reporterYandex }, { DiagnosticReporterImpl(it) })
        )
            .firstOrNull { it != null }
    }

    override fun getStatboxReporter(): StatboxReporter? {
        return sequenceOf(
            guardedCall({ reporterYandex }, { StatboxReporterImpl(it) })
        )
            .firstOrNull { it != null }
    }

    override fun getUserConsumer(): UserConsumer? {
        return sequenceOf(
            guardedCall({ reporterYandex }, { UserConsumerImpl(it) })
        )
            .firstOrNull { it != null }
    }

    // Returns null when the source yields null or anything along the way throws.
    private fun <M, T> guardedCall(block: () -> M?, transform: (M) -> T): T? {
        // runCatching catches anything thrown by transform as well as by block, and getOrNull
        // turns it into null.
        return runCatching { block()?.let(transform) }.getOrNull()
    }

    /**
     * A getter, not a stored value: each access calls the facade again, with the logs flag read
     * from its lazy cache.
     */
    private val reporter: IReporter?
        get() = facade.getReporter(context, apiKey, isLogsEnabled)

    /**
     * Unlike reporter, this also passes the Pulse flag, which is likewise evaluated once and then
     * cached.
     */
    private val reporterYandex: IReporterYandex?
        get() = facade.getReporterYandex(
            context = context,
            apiKey = apiKey,
            histogramPrefix = histogramPrefix,
            libPackage = libPackage,
            libVersion = libVersion,
            environment = environment,
            isLogs = isLogsEnabled,
            isPulseNeeded = pulseNeeded.value,
        )

    private val componentHistograms: ComponentHistograms?
        get() = facade.getComponentHistograms(
            context,
            apiKey,
            histogramPrefix,
            libPackage,
            libVersion,
            environment,
            isLogsEnabled,
        )

    /**
     * Reads through the lazy holder, so the constructor lambda runs only on the first access.
     */
    private val isLogsEnabled: Boolean get() = logsEnabled.value
}
