package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase
import com.yandex.passport.internal.usecase.FetchMasterAccountUseCase
import domain.SuspendUseCase

/**
 * A sign-in that gets the account's master token some way of its own ([getMasterToken]), then
 * fetches the account with it and keeps it on the device.
 */
internal abstract class BaseAuthorizeByMasterTokenUseCase<P : BaseAuthorizeByMasterTokenUseCase.AuthorizeParams>(
    coroutineDispatchers: CoroutineDispatchers,
    private val fetchMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
) : SuspendUseCase<P, MasterAccount>(coroutineDispatchers.io) {

    interface AuthorizeParams {
        val environment: Environment
        val analyticsFromValue: AnalyticsFromValue
        /** The account signed in again, whose stash the fetched account keeps. */
        val reloginUid: Uid?
    }

    protected abstract suspend fun getMasterToken(params: P): Result<MasterToken>

    override suspend fun run(params: P): Result<MasterAccount> = getMasterToken(params).fold(
        { masterToken ->
            fetchMasterAccountUseCase.execute(
                FetchMasterAccountUseCase.Params(params.environment, masterToken, null, params.analyticsFromValue, params.reloginUid)
            )
        },
        { Result.failure(it) },
    )
}
