/*
 * Asks the backend to disable a phonish account, sending the account's environment and master
 * token, on the IO dispatcher.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.backend.requests.DisablePhonishRequest
import domain.SuspendUseCase

class DeletePhonishForeverUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val disablePhonishRequest: DisablePhonishRequest,
) : SuspendUseCase<DeletePhonishForeverUseCase.Params, Unit>(coroutineDispatchers.io) {

    /**
     * runCatching turns anything the request throws into a failed Result. Because the result type
     * is Unit, the request's own return value is not passed on.
     */
    override suspend fun run(params: Params): Result<Unit> = runCatching {
        disablePhonishRequest.execute(
            DisablePhonishRequest.Params(
                params.account.uid.environment,
                params.account.masterToken.value,
            )
        )
    }

    data class Params(
        val account: MasterAccount,
    )
}
