/*
 * Serves experiment flags for the current account by handing work to a TaskExecutor: updates fetch
 * through repository::getExperiments, and reads use the puid from the current value of
 * accountStateFlow. waitForExperiments limits the read-or-fetch with withTimeout, so it throws
 * TimeoutCancellationException once the timeout in milliseconds runs out.
 */
package com.yandex.plus.core.experiments

import com.yandex.plus.core.account.UserState
import accountutils.getPuid
import experimentsapi.ExperimentsManager
import experimentsapi.TaskExecutor
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeout
import experiments.ExperimentsFlags
import repository.ExperimentsRepository

internal class ExperimentsManagerImpl(
    private val updater: TaskExecutor,
    private val repository: ExperimentsRepository,
    private val accountStateFlow: StateFlow<UserState>,
) : ExperimentsManager {

    override suspend fun updateExperiments(puid: Long?) {
        updater.updateValue(puid, repository::getExperiments)
    }

    override fun getCachedExperiments(): ExperimentsFlags? {
        // Reads only what is already cached for the current puid and never starts a fetch.
        return updater.getValue(accountStateFlow.value.getPuid())
    }

    override suspend fun waitForExperiments(timeout: Long): ExperimentsFlags? {
        return withTimeout(timeout) {
            updater.getOrUpdateValue(accountStateFlow.value.getPuid(), repository::getExperiments)
        }
    }
}
