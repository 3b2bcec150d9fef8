/*
 * Wraps AppMetrica and AppMetricaYandex calls so that they return null when the libraries are
 * absent or throw. Class availability is probed once by reflection and memoized in lazy values.
 * Plain reporters, Yandex reporters and component histograms each have their own
 * ConcurrentHashMap, keyed by API key or package, and their own lock. All three go through
 * getOrCreateInstance: it checks the cache, builds a new instance outside the lock when the key is
 * missing, then publishes it with getOrPut under the lock, so concurrent callers end up sharing
 * one instance per key.
 */
package com.yandex.plus.metrica.utils

import android.content.Context
import com.yandex.plus.core.config.Environment
import com.yandex.pulse.histogram.ComponentHistograms
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaYandex
import io.appmetrica.analytics.IReporter
import io.appmetrica.analytics.IReporterYandex
import io.appmetrica.analytics.PulseLibraryConfig
import io.appmetrica.analytics.ReporterYandexConfig
import logging.AppLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class Metrica6Facade {

    /**
     * Memoized so the reflective Class.forName probe runs at most once. A missing class is logged
     * and yields false.
     */
    private val metricaAvailable = lazy { loadClass("io.appmetrica.analytics.AppMetrica") != null }

    private val metricaYandexAvailable = lazy {
        loadClass("io.appmetrica.analytics.AppMetricaYandex") != null
    }

    /**
     * The && short-circuits: if AppMetricaYandex is absent, the ComponentHistograms class is never
     * probed and this is false.
     */
    val componentHistogramsAvailable = lazy {
        metricaYandexAvailable.value && loadClass("com.yandex.pulse.histogram.ComponentHistograms") != null
    }

    /**
     * These lock and cache pairs are public so that loaders can hand them to getOrCreateInstance.
     * Each lock only serializes the final getOrPut, not instance creation.
     */
    val componentHistogramsLock = ReentrantLock()
    val componentHistogramsCache: ConcurrentHashMap<String, ComponentHistograms> = ConcurrentHashMap()

    val reporterLock = ReentrantLock()
    val reporters: ConcurrentHashMap<String, IReporter> = ConcurrentHashMap()

    val yandexReporterLock = ReentrantLock()
    val yandexReporters = ConcurrentHashMap<String, IReporterYandex>()

    fun isMetricaAvailable(): Boolean = metricaAvailable.value

    /**
     * Availability is checked first so AppMetrica is not called when its class failed to load.
     * Runtime failures are logged and become null.
     */
    fun getDeviceId(context: Context): String? {
        if (!isMetricaAvailable()) return null
        return runSafely("AppMetrica.getDeviceId()") { AppMetrica.getDeviceId(context) }
    }

    fun getUuid(context: Context): String? {
        if (!isMetricaAvailable()) return null
        return runSafely("AppMetrica.getUuid()") { AppMetrica.getUuid(context) }
    }

    /**
     * Any Throwable from block is logged with the description and converted to null. A block that
     * returns null also yields null.
     */
    fun <T> runSafely(description: String, block: () -> T?): T? = runCatching {
        block()
    }.onFailure {
        AppLog.tag("Metrica6Facade")
        AppLog.error(it, "$description failed!")
    }.getOrNull()

    /**
     * Behaves like runSafely and differs only in the wording of the logged message.
     */
    fun <T> createSafely(description: String, block: () -> T?): T? = runCatching {
        block()
    }.onFailure {
        AppLog.tag("Metrica6Facade")
        AppLog.error(it, "$description is not created!")
    }.getOrNull()

    fun getReporterYandex(
        context: Context,
        apiKey: String,
        historamPrefix: String,
        libPackage: String,
        libVersion: String,
        environment: Environment,
        logsEnabled: Boolean,
        pulseNeeded: Boolean,
    ): IReporterYandex? {
        // Yandex reporters are cached by apiKey alone. A second call with the same key returns the
        // first reporter even if the prefix, package, version, environment or flags differ.
        return createSafely("IReporterYandex") {
            getOrCreateInstance(
                key = apiKey,
                lock = yandexReporterLock,
                cache = yandexReporters,
                isInstanceAvailable = { metricaYandexAvailable.value },
                createInstance = {
                    val builder = ReporterYandexConfig.newBuilder(apiKey)

                    if (pulseNeeded) {
                        // A failure while building the Pulse config is swallowed here, so the
                        // reporter is still activated without it.
                        runCatching {
                            val pulseBuilder = PulseLibraryConfig.newBuilder(
                                historamPrefix,
                                libPackage,
                                libVersion,
                            )
                            builder.withPulseLibraryConfig(
                                pulseBuilder
                                    .withChannelId(
                                        // Pulse channel id depends on the environment
                                        when (environment) {
                                            Environment.TESTING -> 2
                                            Environment.PRODUCTION -> 4
                                        }
                                    )
                                    .build()
                            )
                        }
                    }

                    if (logsEnabled) builder.withLogs()
                    AppMetricaYandex.activateReporter(context, builder.build())
                    val reporter = AppMetricaYandex.getReporter(context, apiKey)
                    reporter
                },
                description = "IReporterYandex",
            )
        }
    }

    // Creates the instance outside the lock; an instance cached meanwhile by another thread wins.
    fun <T : Any> getOrCreateInstance(
        key: String,
        lock: Lock,
        cache: MutableMap<String, T>,
        isInstanceAvailable: () -> Boolean,
        createInstance: () -> T,
        description: String,
    ): T? {
        // The fast path reads the ConcurrentHashMap without locking, and a hit is returned
        // immediately.
        var instance = cache[key]
        if (instance == null) {
            // If isInstanceAvailable returns false, or either lambda throws, the result is null.
            // Null is never cached, so the next call for the key retries.
            val newInstance = createSafely(description) {
                if (isInstanceAvailable()) createInstance()
                else null
            }
            if (newInstance != null) {
                // getOrPut under the lock keeps whichever instance was published first. For
                // example, if threads A and B both build an instance for key K and A stores first,
                // B's getOrPut returns A's instance and B's is not stored.
                instance = lock.withLock { cache.getOrPut(key) { newInstance } }
            }
        }
        return instance
    }

    /**
     * A failed Class.forName is logged on each probe and turned into null. Callers only compare
     * the result with null.
     */
    private fun loadClass(name: String): Class<*>? {
        return runCatching { Class.forName(name) }
            .onFailure {
                AppLog.tag("Metrica6Facade")
                AppLog.error(it, "$name is not found!")
            }
            .getOrNull()
    }

}
