/*
 * Keeps one SDK data snapshot (badges by place, balances, subscription, counter, settings, status
 * and registered places) in a cache and publishes each change on a shared flow. updateSdkData
 * fetches the plus state and the badges of every registered place, while updateBadgeData refreshes
 * a single place and merges it into the cached snapshot. Two mutexes split the work: mutex guards
 * the bookkeeping of running jobs, and cacheMutex makes each read-modify-write of the cache
 * atomic. A full update cancels pending badge updates and blocks new ones until it finishes.
 * registerBadgePlace adds a place and, if a full update is running, flags that another one is
 * needed.
 */
package com.yandex.plus.home.network.repository

import com.yandex.plus.core.account.UserState
import badges.BadgeRepository
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import com.yandex.plus.home.common.utils.mapAsync
import counter.CounterRepository
import facade.PlusSdkInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import sdkdata.SdkData
import sdkdata.SdkDataCache
import sdkdata.SdkDataContent
import status.SdkStatus
import java.util.Collections

internal class PlusRepository(
    private val badgeRepository: BadgeRepository,
    private val sdkDataCache: SdkDataCache,
    private val counterRepository: CounterRepository,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val accountStateFlow: StateFlow<UserState>,
    private val badgeEvgenDiagnostic: BadgeEvgenDiagnostic
) : PlusSdkInfo {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope and every later launch.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())
    /**
     * One in-flight badge job per place, which stops duplicate fetches for the same place.
     */
    private val badgeDataUpdateJobs = Collections.synchronizedMap(mutableMapOf<String, Job>())
    /**
     * Guards sdkUpdateJob, sdkRefreshPending and the start of badge jobs; it is never held during
     * network calls.
     */
    private val mutex = Mutex()
    private val cacheMutex = Mutex()
    /**
     * Has no replay, so a collector that subscribes later only gets the cached snapshot through
     * onStart in sdkData.
     */
    private val sdkDataFlow = MutableSharedFlow<SdkData>()
    /**
     * Written under mutex; volatile so reads on other threads see the latest job.
     */
    @Volatile
    private var sdkUpdateJob: Job? = null
    /**
     * Set by registerBadgePlace while a full update runs, so the next non-forced updateSdkData
     * still runs and fetches the new place's badge.
     */
    @Volatile
    private var sdkRefreshPending = false

    fun getCachedSdkData(): SdkData? = sdkDataCache.get()

    /** The data as it changes, starting with the cached data when there is some. */
    val sdkData: Flow<SdkData>
        get() = sdkDataFlow.onStart { getCachedSdkData()?.let { emit(it) } }

    override val plusStateFlow: Flow<SdkData?>
        get() = sdkData

    /**
     * Has no content, the default status, no places, and the counter that getCounter gives for
     * null.
     */
    private fun emptySdkData(): SdkData = SdkData(
        null,
        SdkStatus.DEFAULT,
        counterRepository.getCounter(null),
        emptySet()
    )

    /**
     * Takes balances, subscription and counter from the fresh plus state, but keeps settings,
     * status and places from the cache; the places fall back to the fetched badge keys only when
     * nothing is cached.
     */
    private suspend fun mapToSdkDataAndUpdate(
        cachedSdkData: SdkData?,
        sdkData: Map<String, Badge>,
        plusState: PlusState
    ): SdkData {
        val data = SdkDataContent(
            sdkData,
            plusState.balances,
            plusState.subscription,
            plusState.counter,
            cachedSdkData?.data?.settings
        )
        return SdkData(
            data,
            cachedSdkData?.status ?: SdkStatus.DEFAULT,
            counterRepository.getCounter(data.counter),
            cachedSdkData?.placesFromStore ?: sdkData.keys
        )
            .also {
                // Emits before caching, so a subscriber can see the value just before sdkDataCache
                // holds it.
                sdkDataFlow.emit(it)
                sdkDataCache.put(it)
            }
    }

    /**
     * Badge-only merge that keeps balances, subscription and counter from the cache, with an empty
     * list, null and 0 when there is no cache.
     */
    private suspend fun mapToSdkDataAndUpdate(
        cachedSdkData: SdkData?,
        sdkData: Map<String, Badge>
    ): SdkData {
        val data = SdkDataContent(
            sdkData,
            cachedSdkData?.data?.balances ?: emptyList(),
            cachedSdkData?.data?.subscription,
            cachedSdkData?.data?.counter ?: 0,
            cachedSdkData?.data?.settings
        )
        // Read separately so that getCounter receives null, not the 0 default, when nothing is
        // cached.
        val counter = cachedSdkData?.data?.counter
        return SdkData(
            data,
            cachedSdkData?.status ?: SdkStatus.DEFAULT,
            counterRepository.getCounter(counter),
            cachedSdkData?.placesFromStore ?: sdkData.keys
        )
            .also {
                sdkDataFlow.emit(it)
                sdkDataCache.put(it)
            }
    }

    // Drops the cached badge of the place, if there is one, and always reports the failure.
    private suspend fun updateBadgeDataWithError(
        cachedSdkData: SdkData?,
        place: String
    ): Nothing {
        PlusSdkLogger.log(
            PlusLogTag.SDK,
            "updateBadgeDataAsync() place=$place, badgeData data null, cachedSdkData=$cachedSdkData"
        )
        val sdkData = cachedSdkData?.data?.badges
        if (sdkData != null && sdkData.containsKey(place)) {
            val updateData = sdkData.toMutableMap().apply {
                remove(place)
            }
            mapToSdkDataAndUpdate(cachedSdkData, updateData)
        }
        // The Nothing return type lets the caller use this as the right side of an elvis.
        throw FetchBadgeDataException()
    }

    /**
     * Callbacks run on the coroutine that did the fetch, not on the caller's thread.
     */
    fun updateBadgeData(
        place: String,
        onSuccess: (SdkData) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        scope.launch {
            mutex.withLock {
                // Skipped when the same place is already loading or a full update is running,
                // since the full update also fetches badges for registered places.
                if (!badgeDataUpdateJobs.containsKey(place) && sdkUpdateJob == null) {
                    badgeDataUpdateJobs[place] = launch {
                        // Timeouts are reported as failures, any other cancellation propagates.
                        val result: Result<SdkData> = try {
                            Result.success(updateBadgeDataAsync(place))
                        } catch (e: TimeoutCancellationException) {
                            Result.failure(e)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                        result.onSuccess { res ->
                            onSuccess(res)
                        }.onFailure {
                            onError(it)
                        }
                        // Not reached when the job is cancelled; updateSdkData clears the map
                        // itself in that case.
                        badgeDataUpdateJobs.remove(place)
                    }
                }
            }
        }
    }

    /**
     * The badge is fetched outside cacheMutex, and the cache is read again under the lock, so
     * concurrent merges for other places are kept. Example: cached badges {a}, fetched b gives {a,
     * b}; with no cache it gives {b}, and the places become {b}.
     */
    private suspend fun updateBadgeDataAsync(place: String): SdkData = withContext(mainDispatcher) {
        val fetchedBadge = getBadge(place)
        cacheMutex.withLock {
            val cachedSdkData = sdkDataCache.get()
            val badge = fetchedBadge ?: updateBadgeDataWithError(cachedSdkData, place)
            PlusSdkLogger.log(PlusLogTag.SDK, "updateBadgeDataAsync() badgeData=$badge")
            val badgeData = cachedSdkData?.data?.badges?.toMutableMap()?.apply {
                put(place, badge)
            } ?: mapOf(place to badge)
            mapToSdkDataAndUpdate(cachedSdkData, badgeData)
        }
    }

    /**
     * With forceUpdate false, this does nothing while an update runs unless a place was registered
     * in the meantime.
     */
    fun updateSdkData(
        forceUpdate: Boolean = true,
        onSuccess: (SdkData) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        scope.launch {
            mutex.withLock {
                if (forceUpdate || sdkUpdateJob == null || sdkRefreshPending) {
                    // Pending badge jobs are dropped because the full update rewrites every badge.
                    badgeDataUpdateJobs.values.forEach { it.cancel() }
                    badgeDataUpdateJobs.clear()
                    // The cancelled job rethrows CancellationException and never reaches the reset
                    // below, so it cannot null out the job started here.
                    sdkUpdateJob?.cancel()
                    sdkUpdateJob = launch {
                        // Timeouts are reported as failures, any other cancellation propagates.
                        val result: Result<SdkData> = try {
                            Result.success(updateSdkDataAsync())
                        } catch (e: TimeoutCancellationException) {
                            Result.failure(e)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                        result.onSuccess { res ->
                            onSuccess(res)
                        }.onFailure {
                            onError(it)
                        }
                        // The outer withLock has already been released by now, because launch
                        // returns at once, so taking mutex here does not deadlock.
                        mutex.withLock {
                            sdkUpdateJob = null
                            sdkRefreshPending = false
                        }
                    }
                }
            }
        }
    }

    /**
     * On a missing plus state, it caches empty data that keeps the registered places, without
     * emitting it, and then throws.
     */
    private suspend fun updateSdkDataAsync(): SdkData = withContext(mainDispatcher) {
        val cachedSdkData = sdkDataCache.get()
        val plusState = getPlusState()
        if (plusState == null) {
            PlusSdkLogger.log(
                PlusLogTag.SDK,
                "updateSdkDataAsync() plusState data null, cachedSdkData=$cachedSdkData"
            )
            emptySdkData().let {
                cachedSdkData?.placesFromStore?.let { placesFromStore ->
                    it.copy(placesFromStore = placesFromStore)
                } ?: it
            }.also { sdkDataCache.put(it) }
            throw FetchSdkDataException()
        }
        // Only places already registered get a badge; those fetched as null are left out.
        val badgePlaces = cachedSdkData?.placesFromStore.orEmpty()
        val badgeData = badgePlaces.mapAsync(this) { place ->
            place to getBadge(place)
        }.filter { it.second != null }
        // The cast holds because null badges were filtered out just above.
        @Suppress("UNCHECKED_CAST")
        val sdkData = badgeData.toMap() as Map<String, Badge>
        PlusSdkLogger.log(
            PlusLogTag.SDK,
            "updateSdkDataAsync() plusState=$plusState, badgeData=$sdkData"
        )
        // Reads the cache again instead of using the earlier snapshot, so places registered during
        // the fetch stay in placesFromStore.
        cacheMutex.withLock {
            mapToSdkDataAndUpdate(sdkDataCache.get(), sdkData, plusState)
        }
    }

    /**
     * Authorization is read from the account state at call time.
     */
    private suspend fun getPlusState(): PlusState? = withContext(ioDispatcher) {
        // Timeouts and errors give no state, any other cancellation propagates.
        try {
            badgeRepository.getPlusState(accountStateFlow.value.isAuthorized())
        } catch (e: TimeoutCancellationException) {
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Diagnostics are reported even when the badge is null; errors from getBadge are not caught
     * here.
     */
    private suspend fun getBadge(place: String): Badge? = withContext(ioDispatcher) {
        val badgeResponse = badgeRepository.getBadge(place)
        val diagnosticActions = badgeResponse.diagnostics
        if (diagnosticActions.isNotEmpty()) {
            badgeEvgenDiagnostic.report(diagnosticActions)
        }
        badgeResponse.badge
    }

    fun registerBadgePlace(place: String) {
        scope.launch {
            cacheMutex.withLock {
                val cached = sdkDataCache.get()
                // Returning from launch skips the pending flag too, since nothing changed.
                if (cached?.placesFromStore?.contains(place) == true) {
                    return@launch
                }
                // With no cache, the new snapshot has no content and only this place.
                val baseSdkData = cached ?: emptySdkData()
                val newSdkData = baseSdkData.copy(
                    placesFromStore = baseSdkData.placesFromStore.toMutableSet().apply {
                        add(place)
                    }
                )
                sdkDataFlow.emit(newSdkData)
                sdkDataCache.put(newSdkData)
            }
            // A running full update may already have read the places, so the next updateSdkData is
            // marked as needed.
            mutex.withLock {
                if (sdkUpdateJob != null) {
                    sdkRefreshPending = true
                }
            }
        }
    }
}
