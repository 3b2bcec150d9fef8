/*
 * Keeps an in-memory snapshot of values backed by a KeyValueStorage and refreshes single keys
 * through a caller-supplied TaskExecutor. On creation it loads every stored entry into
 * valuesByKey. loopValueUpdating waits for that load, then queues an update as a database task
 * that runs under the mutex. Successful results are stamped with a time, saved, and the snapshot
 * is replaced by what storage returns. cooldown empties the snapshot and blocks executions and
 * saves until its deadline passes.
 */
package com.yandex.plus.core.base

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.common.utils.CurrentTimeProvider
import hn0.Database
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import nm0.DaoMapper
import nm0.KeyValueStorage
import nm0.KeyValueUpdater
import nm0.TaskExecutor

@Suppress("TooGenericExceptionCaught")
internal abstract class BaseKeyValueUpdater<K : Any, DAO : Database.Dao, V : Any>(
    private val database: Database,
    private val storage: KeyValueStorage<K, DAO>,
    private val mapper: DaoMapper<DAO, V>,
    private val updateTimeProvider: CurrentTimeProvider,
    private val cooldownTimeProvider: CurrentTimeProvider,
    private val scope: CoroutineScope,
) : KeyValueUpdater<K, V> {

    /**
     * Shared by updates and cooldown, so a cooldown waits for any running update to finish and the
     * two never interleave.
     */
    private val mutex = Mutex()

    /**
     * Always replaced as a whole map and never mutated, so getValue reads a consistent snapshot
     * without locking; each entry keeps the mapped value beside its DAO.
     */
    @Volatile
    private var valuesByKey = mapOf<K, Pair<V, DAO>>()

    @Volatile
    private var loopJob: Job? = null

    /**
     * Deadline measured by cooldownTimeProvider; null means no cooldown is set.
     */
    @Volatile
    private var cooldownUntil: Long? = null

    init {
        loopJob = scope.launch {
            valuesByKey = storage.getAll().mapValues { entry ->
                mapper.fromDao(entry.value) to entry.value
            }
        }
        loopJob?.invokeOnCompletion { loopJob = null }
    }

    protected abstract fun updatingMessage(key: K): String
    protected abstract fun successMessage(key: K, value: V): String
    protected abstract fun failureMessage(key: K): String
    protected abstract fun cooldownMessage(periodMillis: Long): String

    /**
     * True while the clock is at or before the deadline: with a deadline of 1000, a time of 1000
     * still cools down, while 1001 clears the field and returns false.
     */
    private fun isCoolingDown(): Boolean {
        val cooldownUntil = cooldownUntil
        if (cooldownUntil != null) {
            if (cooldownTimeProvider.get() > cooldownUntil) {
                this.cooldownUntil = null
            } else {
                return true
            }
        }
        return false
    }

    override suspend fun loopValueUpdating(
        key: K,
        executor: TaskExecutor<V>
    ) {
        // Wait for the initial load from storage before scheduling updates
        loopJob?.join()
        // The second argument logs any error passed to it with this key's failure message.
        database.runTask(
            object : Database.Task {
                override suspend fun execute() {
                    mutex.withLock {
                        updateValueUnsafe(key, executor)
                    }
                }
            },
            { error -> PlusSdkLogger.error(PlusLogTag.SDK, failureMessage(key), error) }
        )

        PlusSdkLogger.debug(PlusLogTag.SDK, updatingMessage(key))
    }

    private suspend fun updateValueUnsafe(
        key: K,
        executor: TaskExecutor<V>
    ) {
        if (isCoolingDown()) {
            return
        }
        // Timeouts count as failures, other cancellations propagate
        val valueResult = try {
            Result.success(executor.execute())
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        if (!valueResult.isFailure) {
            PlusSdkLogger.debug(PlusLogTag.SDK, successMessage(key, valueResult.getOrThrow()))
        }
        valueResult.exceptionOrNull()?.run {
            PlusSdkLogger.error(PlusLogTag.SDK, failureMessage(key), this)
        }

        // Update and propagate
        val newValue = valueResult.getOrNull() ?: return
        val lastUpdateTime = updateTimeProvider.get()
        val newDatabaseEntry = mapper.toDao(newValue, lastUpdateTime)
        // Saving runs in the scope's context, and cooldown is checked again so no entry is written
        // while a cooldown is active.
        withContext(scope.coroutineContext) {
            if (isCoolingDown()) {
                return@withContext
            }
            // storage.save returns every stored entry, so the whole snapshot is rebuilt, not just
            // this key.
            valuesByKey = storage.save(key, newDatabaseEntry).mapValues { entry ->
                mapper.fromDao(entry.value) to entry.value
            }
        }
    }

    /**
     * Returns null before the initial load finishes, after a cooldown, or for a key never stored.
     */
    override fun getValue(key: K): V? {
        return valuesByKey[key]?.first
    }

    @Suppress("ReturnCount")
    fun cooldown(periodMillis: Long) {
        // Zero or negative periods do nothing, not even clearing the cached values.
        if (periodMillis <= 0) {
            return
        }
        scope.launch {
            mutex.withLock {
                valuesByKey = emptyMap()

                val currentTime = cooldownTimeProvider.get()
                val newCooldownUntil = currentTime + periodMillis
                // An active cooldown is not extended: with a deadline of 5000, a call at 3000 for
                // 10000 ms keeps 5000, while a call at 6000 sets 16000.
                cooldownUntil = cooldownUntil?.let { currentCooldownUntil ->
                    if (currentTime > currentCooldownUntil) {
                        newCooldownUntil
                    } else {
                        currentCooldownUntil
                    }
                } ?: newCooldownUntil
            }

            PlusSdkLogger.debug(PlusLogTag.SDK, cooldownMessage(periodMillis))
        }
    }
}
