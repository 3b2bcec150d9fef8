package com.yandex.passport.internal.upgrader

import android.content.Context
import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.api.AuthorizationResult
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.CompleteStatusRequest
import time.Timestamp

/** When each account last put its upgrade off; the backend is told, to decide when to offer it again. */
internal class UpgradePostponements(context: Context) {
    private val preferences = context.getSharedPreferences("passport_upgrade_postponed", Context.MODE_PRIVATE)

    fun get(uid: Uid) = Timestamp(preferences.getLong(uid.toString(), 0))
    fun postpone(uid: Uid, now: Long) = preferences.edit().putLong(uid.toString(), now).apply()
    fun clear(uid: Uid) = preferences.edit().remove(uid.toString()).apply()
}

/** The address of the page that upgrades (completes) an account: the backend's completion status gives it. */
internal class GetUpgradeUrlUseCase(
    dispatchers: CoroutineDispatchers,
    private val accountsRetriever: AccountsRetriever,
    private val completeStatusRequest: CompleteStatusRequest,
    private val contextUtils: ContextUtils,
    private val postponements: UpgradePostponements,
) : UseCase<Uid, Result<Url2>>(dispatchers.io) {
    override suspend fun run(params: Uid): Result<Url2> {
        val account = accountsRetriever.retrieve().findAccount(params)
            ?: return Result.failure(PassportAccountNotFoundException(params))
        return completeStatusRequest.execute(
            CompleteStatusRequest.Params(account.masterToken, params.environment, contextUtils.getLanguage(), postponements.get(params)),
        ).mapCatching { Url2(it.completionUrl ?: throw PassportFailedResponseException("no completion_url")) }
    }
}

/** An upgrade done: the account is no longer put off. */
internal class AccountUpgradeSuccessUseCase(dispatchers: CoroutineDispatchers, private val postponements: UpgradePostponements) :
    UseCase<AuthorizationResult.Success, Unit>(dispatchers.io) {
    override suspend fun run(params: AuthorizationResult.Success) = postponements.clear(params.uid)
}

/** An upgrade declined or failed: the account puts it off from now. */
internal class AccountUpgradeRefuseUseCase(dispatchers: CoroutineDispatchers, private val postponements: UpgradePostponements) :
    UseCase<Uid, Unit>(dispatchers.io) {
    override suspend fun run(params: Uid) = postponements.postpone(params, System.currentTimeMillis())
}
