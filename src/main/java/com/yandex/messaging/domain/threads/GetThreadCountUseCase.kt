/*
 * Produces a flow of thread counts from the messenger cache, scoped by organization when the
 * organizations experiment is on. Each count flow first emits the result of a cache read made
 * through ThreadCountListener on the main dispatcher. It then recounts from the database on every
 * cache change, on the default dispatcher. Null results and repeated counts are dropped before
 * reaching collectors.
 */
package com.yandex.messaging.domain.threads

import com.yandex.messaging.domain.SimpleFlowUseCase
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.cacheChanges
import coroutines.DispatcherProvider
import experiments.ExperimentConfig
import features.isOrganizationsEnabled
import loading.LoadingState
import membership.membershipFlow
import organization.GetCurrentOrganizationUseCase
import threadcount.ThreadCountListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class GetThreadCountUseCase(
    private val getCurrentOrgUseCase: GetCurrentOrganizationUseCase,
    private val dispatchers: DispatcherProvider,
    private val cacheStorage: MessengerCacheStorage,
    private val cacheObserver: CacheObserver,
    private val experimentConfig: ExperimentConfig,
) : SimpleFlowUseCase<Unit, Int>(dispatchers.ioDispatcher) {

    override fun run(params: Unit): Flow<Int> {
        return if (experimentConfig.isOrganizationsEnabled()) {
            // flatMapLatest cancels the count flow for the previous membership value as soon as a
            // new one arrives, so only the latest organization is counted.
            getCurrentOrgUseCase.membershipFlow().flatMapLatest(::threadCountFlow)
        } else {
            // With organizations off, orgId is null and getThreadCount counts every thread.
            threadCountFlow(null)
        }
    }

    private fun threadCountFlow(orgId: Long?): Flow<Int> =
        flow<Int?> {
            // The holder is shared with ThreadCountListener and checked after performRead returns,
            // so the listener's state decides whether an immediate recount happens.
            val snapshot = Ref.ObjectRef<LoadingState>()
            snapshot.element = LoadingState.INITIAL
            emit(
                withContext(dispatchers.mainDispatcher) {
                    cacheStorage.performRead(
                        ThreadCountListener(snapshot, this@GetThreadCountUseCase, orgId)
                    )
                }
            )
            // Emits the current count if already loaded, then re-reads it on every cache change.
            emitAll(
                flow {
                    // If the state is not loaded, the next count only appears after the first
                    // cache change.
                    if (snapshot.element.isLoaded) {
                        emit(getThreadCount(orgId))
                    }
                    emitAll(
                        cacheObserver.cacheChanges()
                            .map { getThreadCount(orgId) }
                    )
                }.flowOn(dispatchers.defaultDispatcher)
            )
        }
            .filterNotNull()
            .distinctUntilChanged()

    /**
     * null counts all threads, 0L counts personal ones, and any other id counts that
     * organization's threads; for example, 42 calls countOrganizationThreads(42).
     */
    private fun getThreadCount(orgId: Long?): Int =
        when (orgId) {
            null -> cacheStorage.database.threadsDao().countAllThreads()
            0L -> cacheStorage.database.threadsDao().countPersonalThreads()
            else -> cacheStorage.database.threadsDao().countOrganizationThreads(orgId)
        }
}
