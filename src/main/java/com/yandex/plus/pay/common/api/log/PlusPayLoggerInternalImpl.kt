/*
 * Implements the logger by turning each call into an entry, then sending it three ways: to
 * analytics reporters on a background coroutine, to the crash reporter, and to Timber. The level
 * methods at the bottom all feed the private log method. Reporters and user consumers are built
 * lazily on first use. One optional object is created by reflection through a companion factory
 * that is resolved once and shared by all instances. That object is both a user consumer and a
 * reporter, so both lists hold the same lazily built instance.
 */
package com.yandex.plus.pay.common.api.log

import android.content.Context
import com.yandex.plus.core.analytics.logging.PlusLogLevel
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.config.Environment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import analytics.AnalyticsReporter
import analytics.MetricaReporter
import analytics.MetricaReporterProviders
import analytics.MetricaUserConsumer
import analytics.MetricaUserConsumerProvider
import analytics.PlusSdkUserConsumerAndReporters
import crash.CrashReporter
import com.yandex.plus.core.analytics.logging.LogTag
import logging.LogTagProvider
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.DispatchersProvider
import metrica.MetricaProvider
import plussdk.PlusSdkUserConsumerAndReportersImpl
import timber.log.Timber

internal class PlusPayLoggerInternalImpl(
    context: Context,
    environment: Environment,
    metricaProvider: MetricaProvider,
    metricaUserConsumerProvider: MetricaUserConsumerProvider,
    metricaReporterProviders: MetricaReporterProviders,
    isMetricaLogsEnabled: () -> Boolean,
    isPulseNeeded: () -> Boolean,
    externalReporters: AnalyticsReporter?,
    private val logTagProvider: LogTagProvider?,
    private val dispatchersProvider: DispatchersProvider,
) : Logger {

    private val appContext = context.applicationContext
    /**
     * Built on first log call, so reporter dispatch always runs on the provider's default
     * dispatcher rather than the caller's thread.
     */
    private val scope by lazy { CoroutineScope(dispatchersProvider.defaultDispatcher) }

    // Created through the reflection-based factory; null when it is unavailable or fails.
    private val plusSdkUserConsumerAndReporters by lazy {
        // Yields null either when the factory could not be resolved or when this particular
        // construction failed.
        plusSdkUserConsumerAndReportersFactory.value?.invoke(
            appContext,
            environment,
            metricaProvider,
            isMetricaLogsEnabled,
            isPulseNeeded,
        )
    }

    /**
     * Null entries are dropped, so if reflection fails and the provider returns null the list is
     * empty.
     */
    override val userConsumers: List<MetricaUserConsumer> by lazy {
        listOfNotNull(
            metricaUserConsumerProvider.provideUserConsumer(),
            plusSdkUserConsumerAndReporters,
        )
    }

    /**
     * The metrica reporter is always present, so this list holds one to three reporters depending
     * on the reflective object and the external reporter.
     */
    override val reporters: List<AnalyticsReporter> by lazy {
        listOfNotNull(
            MetricaReporter { metricaReporterProviders },
            plusSdkUserConsumerAndReporters,
            externalReporters,
        )
    }

    private fun log(
        level: PlusLogLevel,
        tag: LogTag,
        message: String?,
        throwable: Throwable?,
        eventId: String?,
    ) {
        // When no entry is produced the call ends here: nothing reaches the reporters, the crash
        // reporter or Timber.
        val logBundle = PlusSdkLogger.createEntry(level, tag.name, message, throwable, eventId) ?: return
        scope.launch {
            // Only INFO combined with the EVENT tag becomes a regular event; for example INFO with
            // DEFAULT, or any ERROR, goes out as a statbox event.
            if (level == PlusLogLevel.INFO && tag == LogTag.EVENT) {
                // The first access to reporters may happen here, so its lazy construction,
                // including reflection, runs on the background dispatcher.
                reporters.forEach { it.reportEvent("CommonLogger", logBundle.logData) }
            } else {
                reporters.forEach { it.reportStatboxEvent("CommonLogger", logBundle.logData) }
            }
        }
        // Runs synchronously on the caller's thread, so it may record before the launched
        // reporters have run.
        CrashReporter.record(logBundle.logData)
        // Timber applies this tag only to the next log call on this thread, so it must come right
        // before the level call below.
        Timber.tag("${tag.groupName}.${tag.name}")
        Timber.run {
            // Only the four-argument error overload passes a non-null eventId, so the requestId
            // suffix appears only on error logs.
            if (eventId != null) {
                when (level) {
                    // For example, message "Paid" on thread "main" with id 2 and eventId "abc"
                    // prints "Paid at main():2, requestId=abc".
                    PlusLogLevel.DEBUG -> d("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                    PlusLogLevel.VERBOSE -> v("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                    PlusLogLevel.INFO -> i("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                    PlusLogLevel.WARNING -> w("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                    PlusLogLevel.ERROR -> e("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                    PlusLogLevel.ASSERT -> wtf("%s at %s():%s, requestId=%s", message, logBundle.threadName, logBundle.threadId, eventId)
                }
            } else {
                when (level) {
                    PlusLogLevel.DEBUG -> d("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                    PlusLogLevel.VERBOSE -> v("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                    PlusLogLevel.INFO -> i("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                    PlusLogLevel.WARNING -> w("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                    PlusLogLevel.ERROR -> e("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                    PlusLogLevel.ASSERT -> wtf("%s at %s():%s", message, logBundle.threadName, logBundle.threadId)
                }
            }
        }
    }

    companion object {
        // Null when the implementation class or its constructor cannot be resolved.
        @Suppress("MaxLineLength")
        @Deprecated("Created through reflection")
        private val plusSdkUserConsumerAndReportersFactory: Lazy<((Context, Environment, MetricaProvider, () -> Boolean, () -> Boolean) -> PlusSdkUserConsumerAndReporters?)?> = lazy {
            // Looks up a public constructor with exactly these parameter types; the two Boolean
            // suppliers match Function0 because Kotlin lambdas of type () -> Boolean implement it.
            val plusSdkUserConsumerAndReportersConstructor = kotlin.runCatching {
                PlusSdkUserConsumerAndReportersImpl::class.java.getConstructor(
                    Context::class.java,
                    Environment::class.java,
                    MetricaProvider::class.java,
                    Function0::class.java,
                    Function0::class.java,
                )
            }.onFailure {
                // A missing class or constructor is logged as a warning, and the whole factory
                // becomes null for the rest of the process.
                Timber.w(
                    "com.yandex.plus.home.utils.PlusSdkUserConsumerAndReporters() is not found!",
                    it,
                )
            }.getOrNull()
            // The returned lambda builds a new instance on every call, catches any construction
            // failure, and returns null if the result is not of the expected type.
            return@lazy plusSdkUserConsumerAndReportersConstructor?.let { constructor ->
                { context, environment, metricaProvider, isMetricaLogsEnabled, isPulseNeeded ->
                    kotlin.runCatching {
                        constructor.newInstance(
                            context,
                            environment,
                            metricaProvider,
                            isMetricaLogsEnabled,
                            isPulseNeeded,
                        )
                    }
                        .onFailure {
                            Timber.w(
                                "com.yandex.plus.home.utils.PlusSdkUserConsumerAndReporters() " +
                                    "failed! environment = $environment",
                                it,
                            )
                        }
                        .getOrNull() as? PlusSdkUserConsumerAndReporters
                }
            }
        }
    }

    /**
     * The only entry point that can produce a regular event, and only when called with the EVENT
     * tag.
     */
    override fun info(tag: LogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.INFO, tag, message, throwable, null)
    }

    override fun verbose(message: String?, throwable: Throwable?) {
        // Verbose has no tag parameter, so it always logs under the DEFAULT tag.
        log(PlusLogLevel.VERBOSE, LogTag.DEFAULT, message, throwable, null)
    }

    override fun error(tag: LogTag, message: String?, throwable: Throwable?) {
        // Delegates with a null eventId, so the output carries no requestId suffix.
        error(tag, message, throwable, null)
    }

    override fun error(tag: LogTag, message: String?, throwable: Throwable?, eventId: String?) {
        log(PlusLogLevel.ERROR, tag, message, throwable, eventId)
    }

    override fun warning(tag: LogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.WARNING, tag, message, throwable, null)
    }

    override fun debug(tag: LogTag, message: String?, throwable: Throwable?) {
        log(PlusLogLevel.DEBUG, tag, message, throwable, null)
    }
}
