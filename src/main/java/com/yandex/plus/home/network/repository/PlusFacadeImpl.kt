/*
 * Keeps a cached snapshot of plus state, counter and badge current and exposes it as a flow.
 * updateSdkData cancels any running refresh and badge load, starts a new async refresh on its own
 * scope, and returns a flow that emits a success or error marker once that refresh ends.
 * registerBadge is a one-shot switch: afterwards refreshes also fetch the badge, and if a refresh
 * is already recorded it waits for it, then loads the badge and merges it into the cache. A
 * reentrant lock serializes both entry points, while volatile fields hold the latest deferred and
 * job.
 */
package com.yandex.plus.home.network.repository

import badgeresult.BadgeResult
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.home.api.exception.PlusHomeException
import com.yandex.plus.home.common.utils.cancelScope
import counters.CounterRepository
import diagnostic.BadgeDiagnostic
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import repositories.BadgeRepository
import repositories.PlusStateRepository
import sdkdata.SdkData
import sdkdata.SdkDataCache
import sdkdata.SdkState
import sdkinfo.PlusSdkInfo
import sdkinfo.SdkUpdateError
import sdkupdate.SdkUpdateSuccess

internal class PlusFacadeImpl(
    private val plusStateRepository: PlusStateRepository,
    private val badgeRepository: BadgeRepository,
    private val counterRepository: CounterRepository,
    private val sdkDataCache: SdkDataCache,
    private val badgeDiagnostic: BadgeDiagnostic,
    private val isBadgeErrorLoggingEnabled: () -> Boolean,
    ioDispatcher: CoroutineDispatcher
) : PlusSdkInfo {

    @Volatile
    private var isBadgeRegistered = false

    @Volatile
    private var sdkDataDeferred: Deferred<Any>? = null

    @Volatile
    private var registerBadgeJob: Job? = null

    /**
     * The SupervisorJob keeps a failing child, such as a refresh throwing PlusHomeException, from
     * cancelling the scope or its other children.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    private val lock = ReentrantLock()

    override fun sdkDataFlow() = sdkDataCache.flow

    override fun registerBadge() {
        lock.withLock {
            if (isBadgeRegistered) {
                return
            }
            isBadgeRegistered = true

            PlusSdkLogger.debug(PlusLogTag.SDK, "Register badge")

            // With no refresh recorded yet nothing is loaded here; the flag alone makes the next
            // updateSdkData fetch the badge.
            sdkDataDeferred?.let {
                registerBadgeJob = scope.launch {
                    // join returns normally even if the refresh failed or was cancelled, so the
                    // badge load still runs afterwards.
                    it.join()

                    // A failed load yields null, which replaces any badge already cached.
                    val newBadge = runCatchingUnlessFailsCancellation { loadBadgeUnsafe() }.getOrNull()
                    val newSdkData = sdkDataCache.mutableFlow.updateAndGet { sdkData ->
                        sdkData?.copy(
                            badge = newBadge
                        ) ?: SdkData(
                            state = null,
                            counter = counterRepository.getCounter(null),
                            badge = newBadge
                        )
                    }

                    PlusSdkLogger.debug(PlusLogTag.SDK, "SdkData cache updated: newSdkData=$newSdkData")
                }
            }
        }
    }

    override fun updateSdkData() = lock.withLock {
        registerBadgeJob?.cancel()
        sdkDataDeferred?.cancel()
        // The flag is read under the lock, so the refresh uses the value at call time even if
        // registerBadge runs later.
        val badgeRegistered = isBadgeRegistered

        // Ordinary failures become SdkUpdateError, so only cancellation makes await throw, as
        // happens when a later call supersedes this one.
        val sdkDataDeferred: Deferred<Any> = scope.async {
            runCatchingUnlessFailsCancellation {
                updateSdkDataUnsafe(badgeRegistered)
            }.fold(
                onSuccess = { SdkUpdateSuccess },
                onFailure = { SdkUpdateError(it) }
            )
        }

        this.sdkDataDeferred = sdkDataDeferred

        // Every collector awaits this same deferred; collecting never starts another refresh.
        flow { emit(sdkDataDeferred.await()) }
    }

    @Suppress("ComplexMethod")
    private suspend fun updateSdkDataUnsafe(isBadgeRegistered: Boolean) {
        val errors = ArrayList<Throwable>(2)

        val plusStateResultDeferred = scope.async { plusStateRepository.getPlusState() }
        val newPlusState = runCatchingUnlessFailsCancellation {
            plusStateResultDeferred.await()
        }.getOrElse {
            errors.add(it)
            null
        }

        val currentSdkData = sdkDataCache.current()

        // With a cached badge and state, and a new state of equal balance and status, this is
        // false and the cached badge is reused; any null or change forces a reload.
        fun shouldUpdateBadge(): Boolean {
            return currentSdkData?.badge == null ||
                currentSdkData.state == null ||
                newPlusState == null ||
                newPlusState.balance != currentSdkData.state.balance ||
                newPlusState.status != currentSdkData.state.status
        }

        // An unregistered badge is never fetched here, only carried over from the cache.
        val newBadge = if (!shouldUpdateBadge() || !isBadgeRegistered) {
            PlusSdkLogger.debug(PlusLogTag.SDK, "Subscription and balances is not changed, should not update badge")

            sdkDataCache.current()?.badge
        } else {
            runCatchingUnlessFailsCancellation { loadBadgeUnsafe() }
                .getOrElse {
                    errors.add(it)
                    null
                }
        }

        // The whole SdkData is replaced, so a failed state fetch leaves state null and the counter
        // computed for a null multiplier.
        val newSdkData = sdkDataCache.mutableFlow.updateAndGet {
            val state = newPlusState?.let {
                SdkState(
                    status = it.status,
                    balance = it.balance,
                    multiplier = it.multiplier
                )
            }
            SdkData(
                state = state,
                counter = counterRepository.getCounter(state?.multiplier),
                badge = newBadge
            )
        }

        PlusSdkLogger.debug(PlusLogTag.SDK, "SdkData cache updated: newSdkData=$newSdkData")

        if (errors.isEmpty()) {
            PlusSdkLogger.debug(PlusLogTag.SDK, "SdkData successfully updated: newSdkData=${sdkDataCache.current()}")
        } else {
            PlusSdkLogger.error(
                PlusLogTag.SDK,
                "SdkData update error: errors=$errors, " +
                    "newSdkData=${sdkDataCache.current()}",
                null
            )
            // Thrown only after the cache update, so partial results stay cached; the message
            // lists each collected error's message.
            throw PlusHomeException(errors.map { e -> e.message }.toString())
        }
    }

    private suspend fun loadBadgeUnsafe(): Badge? {
        val result = badgeRepository.getBadge()
        // The diagnostic fires only for failures and only while the flag is on; the badge is
        // returned either way.
        if (isBadgeErrorLoggingEnabled() && result is BadgeResult.Failure) {
            badgeDiagnostic.log(result.error)
        }
        return result.badge
    }

    override fun cancel() = scope.cancelScope()
}

/**
 * Runs [block] and wraps its outcome in a [Result]; timeouts become failures,
 * while any other cancellation is rethrown.
 */
private inline fun <T> runCatchingUnlessFailsCancellation(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: TimeoutCancellationException) {
    // This branch must precede the next, since TimeoutCancellationException is a subclass of
    // CancellationException.
    Result.failure(e)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}
