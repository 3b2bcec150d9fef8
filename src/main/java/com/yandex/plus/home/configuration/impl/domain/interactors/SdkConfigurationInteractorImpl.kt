/*
 * Keeps an SDK configuration current by fetching it from a remote source every 15 minutes and
 * saving it to a cache, while two observers copy the latest cached and observed configurations
 * into volatile fields. The cache observer also hands each cached value to the
 * merged-configuration consumer, so a fetched configuration reaches the consumer only through the
 * cache flow. getMergedConfiguration combines both fields on demand, cached first, then observed.
 * Failing fetches or saves are only logged, and the loop waits for the next cycle.
 */
package com.yandex.plus.home.configuration.impl.domain.interactors

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.configuration.SdkConfiguration
import hi0.ConfigurationInteractor
import ii0.ConfigurationCache
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import mi0.ConfigurationMergeResult
import ni0.MergedConfigurationConsumer
import qf0.RemoteConfigurationSource
import rf0.ConfigurationParams

internal class SdkConfigurationInteractorImpl(
    coroutineScope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
    private val configurationParams: ConfigurationParams,
    private val mergedConfigurationConsumer: MergedConfigurationConsumer,
    private val remoteConfigurationSource: RemoteConfigurationSource,
    private val configurationCache: ConfigurationCache,
    private val observedConfigurationSource: ConfigurationCache,
    private val configurationMerger: ConfigurationMergeResult,
) : ConfigurationInteractor {

    private companion object {
        val REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15L)
    }

    /**
     * Written by collector coroutines on the IO dispatcher and read by getMergedConfiguration from
     * callers' threads; null until the cache flow first emits.
     */
    @Volatile
    private var cachedConfiguration: SdkConfiguration? = null
    @Volatile
    private var observedConfiguration: SdkConfiguration? = null

    init {
        // All three loops are children of this one job, so cancelling coroutineScope stops them
        // together.
        coroutineScope.launch(ioDispatcher) {
            launch {
                // The first fetch runs immediately; each delay follows an attempt, so attempts are
                // 15 minutes plus fetch time apart.
                while (true) {
                    getConfiguration()
                    delay(REFRESH_INTERVAL_MILLIS)
                }
            }

            launch {
                observedConfigurationSource.observe()
                    .collectWithFallback {
                        observedConfiguration = it
                    }
            }

            launch {
                configurationCache.observe()
                    .collectWithFallback {
                        cachedConfiguration = it
                        mergedConfigurationConsumer.consume(it)
                    }
            }
        }
    }

    /**
     * Either field may still be null before its flow emits, and the merger receives it as is.
     */
    override fun getMergedConfiguration(): SdkConfiguration = configurationMerger
        .merge(cachedConfiguration)
        .mergeWith(observedConfiguration)

    private suspend fun Flow<SdkConfiguration>.collectWithFallback(
        onEach: (SdkConfiguration) -> Unit
    ) {
        catch { ex ->
            logError(ex)
            // After this fallback the flow completes, so the collector stores a default
            // configuration and receives no further values.
            emit(SdkConfiguration())
        }.collect {
            onEach(it)
        }
    }

    private suspend fun getConfiguration() = runCatchingNonCancellation {
        remoteConfigurationSource.fetch(configurationParams)
    }
        .onSuccess { cacheConfiguration(it) }
        .onFailure { logError(it) }

    private suspend fun cacheConfiguration(configuration: SdkConfiguration) = runCatchingNonCancellation {
        configurationCache.save(configuration)
        // Makes the block return Unit whatever save returns, giving a Result<Unit>.
        Unit
    }
        .onSuccess {
            PlusSdkLogger.info(
                PlusLogTag.CONFIGURATION,
                "Remote SDK Configuration has been cached successfully!\n$configuration"
            )
        }
        .onFailure { logError(it) }

    private fun logError(it: Throwable) = PlusSdkLogger.debug(
        tag = PlusLogTag.CONFIGURATION,
        t = it
    )

    /** Like [runCatching], but rethrows cancellation; timeouts are still reported as failures. */
    private inline fun <T> runCatchingNonCancellation(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: TimeoutCancellationException) {
        Result.failure(e)
    } catch (e: CancellationException) {
        // Rethrowing lets the refresh loop end when its scope is cancelled, instead of logging and
        // looping again.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
