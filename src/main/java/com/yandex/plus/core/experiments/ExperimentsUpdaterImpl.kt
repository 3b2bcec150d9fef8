/*
 * Adapts BaseKeyValueUpdater to experiment flags keyed by a nullable puid. It supplies an
 * ExperimentsMapper and two clocks: CurrentTimeProvider.provider for cache time and
 * CurrentTimeProvider.realtime for cooldown. getOrUpdateValue adds a read-or-fetch path on top of
 * the inherited state, and the other overrides only build log message text.
 */
package com.yandex.plus.core.experiments

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.base.BaseKeyValueUpdater
import com.yandex.plus.home.common.utils.CurrentTimeProvider
import database.KeyValueDatabase
import experimentsapi.ExperimentsRecord
import experimentsapi.TaskExecutor
import keyvalue.ExperimentsProvider
import keyvalue.ExperimentsStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import mapper.ExperimentsMapper
import experiments.ExperimentsFlags

internal class ExperimentsUpdaterImpl(
    database: KeyValueDatabase,
    storage: ExperimentsStorage<Long?, ExperimentsRecord>,
    scope: CoroutineScope,
) : BaseKeyValueUpdater<Long?, ExperimentsFlags>(
    database = database,
    storage = storage,
    mapper = ExperimentsMapper(),
    cacheTimeProvider = CurrentTimeProvider.provider,
    cooldownTimeProvider = CurrentTimeProvider.realtime,
    scope = scope
), TaskExecutor {

    override suspend fun getOrUpdateValue(
        puid: Long?,
        getter: ExperimentsProvider<ExperimentsFlags>,
    ): ExperimentsFlags? {
        // Let a running update finish before reading the cached value
        loopJob?.join()
        // Holding the inherited mutex makes the null check and the forced update one step with
        // respect to any other code that takes the same mutex.
        return mutex.withLock {
            val startValue = getValue(puid)
            // A null cached value for this puid triggers a call to getter; a non-null one is
            // returned without calling getter.
            return if (startValue == null) {
                PlusSdkLogger.log(PlusLogTag.SDK, "ExperimentsUpdaterImpl: force execute, puid=$puid")
                updateValueUnsafe(puid, getter)
                // The result is read back from the cache instead of being taken from the update
                // call, so it can still be null.
                getValue(puid)
            } else {
                startValue
            }
        }
    }

    override fun cooldownMessage(ms: Long): String {
        return "ExperimentsUpdaterImpl: cooldown updates for $ms ms"
    }

    override fun getErrorMessage(puid: Long?): String {
        return "ExperimentsUpdaterImpl: update experiments error, puid=$puid"
    }

    override fun getSuccessMessage(puid: Long?, experiments: ExperimentsFlags?): String {
        return "ExperimentsUpdaterImpl: update experiments success, " +
            "puid=$puid experiments=$experiments"
    }

    override fun getStartMessage(puid: Long?): String {
        return "ExperimentsUpdaterImpl: start executing, puid=$puid"
    }
}
