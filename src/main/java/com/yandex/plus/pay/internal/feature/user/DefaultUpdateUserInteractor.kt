/*
 * Reacts to an account change by telling each registered UserConsumer whether the user is now
 * authorized, passing the user id as a string, or unauthorized, then clears cached data and hands
 * the new uid, or null, to the experiments manager.
 */
package com.yandex.plus.pay.internal.feature.user

import com.yandex.plus.core.account.UserState
import cache.ResetCacheInteractor
import experiments.ExperimentsManager
import userconsumer.UserConsumer
import userdomain.UpdateUserInteractor

internal class DefaultUpdateUserInteractor(
    private val userConsumers: List<UserConsumer>,
    private val resetCacheInteractor: ResetCacheInteractor,
    private val experimentsManager: ExperimentsManager,
) : UpdateUserInteractor {

    override suspend fun updateAccount(userState: UserState) {
        when (userState) {
            is UserState.Authorized -> userConsumers.forEach { consumer -> consumer.onUserAuthorized(userState.userId.toString()) }
            is UserState.Unauthorized -> userConsumers.forEach { consumer -> consumer.onUserUnauthorized() }
            else -> {}
        }
        // The cache reset and experiments update run for every state, including states that the
        // when leaves unmatched.
        resetCacheInteractor.resetCache()
        experimentsManager.onUserChanged(userState.uidOrNull())
    }
}
