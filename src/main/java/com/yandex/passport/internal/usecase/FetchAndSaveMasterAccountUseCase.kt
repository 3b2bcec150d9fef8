/*
 * Fetches a master account with the given parameters and saves it locally, running on the main
 * dispatcher rather than IO.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsSaver
import domain.SuspendUseCase

internal class FetchAndSaveMasterAccountUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val fetchMasterAccountUseCase: FetchMasterAccountUseCase,
    private val accountsSaver: AccountsSaver,
) : SuspendUseCase<FetchMasterAccountUseCase.Params, ModernAccount>(coroutineDispatchers.main) {

    override suspend fun run(params: FetchMasterAccountUseCase.Params): Result<ModernAccount> {
        // If the fetch fails, that failure is returned unchanged and nothing is saved. An
        // exception from saveAccount becomes a failed Result.
        return fetchMasterAccountUseCase.execute(params).mapCatching {
            accountsSaver.saveAccount(it, params.analyticsFromValue.fromValue, true)
        }
    }
}
