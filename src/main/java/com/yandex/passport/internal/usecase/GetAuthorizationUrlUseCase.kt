package com.yandex.passport.internal.usecase

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.entities.Uid
import domain.SuspendUseCase

/** The address that signs the web session in as the account on the device and then opens the page asked for. */
internal class GetAuthorizationUrlUseCase(
    dispatchers: CoroutineDispatchers,
    private val accounts: AccountsRepository,
    private val loginController: LoginController,
) : SuspendUseCase<GetAuthorizationUrlUseCase.Params, CommonUrl>(dispatchers.io) {

    class Params(val uid: Uid, val language: String, val returnUrl: CommonUrl)

    override suspend fun run(params: Params) = runCatching {
        val account = accounts.find(params.uid) ?: throw PassportAccountNotFoundException(params.uid)
        CommonUrl(loginController.getAuthorizedUrl(account, params.returnUrl.toString()))
    }
}
