package com.yandex.passport.internal.usecase

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import domain.SuspendUseCase

/** Begins a password change of an account on the device: a track of a web session signed in as the account. */
internal class ChangePasswordUseCase(
    dispatchers: CoroutineDispatchers,
    private val accounts: AccountsRepository,
    private val authorizeByXTokenRequest: AuthorizeByXTokenRequest,
) : SuspendUseCase<ChangePasswordUseCase.Params, ChangePasswordUseCase.Started>(dispatchers.io) {

    class Params(val uid: Uid)

    /** The change of [uid]'s password goes on in the web session of [track]. */
    class Started(val environment: Environment, val uid: Uid, val track: String)

    override suspend fun run(params: Params) = runCatching {
        val account = accounts.find(params.uid) ?: throw PassportAccountNotFoundException(params.uid)
        val environment = params.uid.environment
        val answer = authorizeByXTokenRequest.execute(
            AuthorizeByXTokenRequest.Params(environment, MasterToken(account.masterToken), Url2(""), null),
        ).getOrThrow()
        Started(environment, params.uid, answer.trackId)
    }
}
