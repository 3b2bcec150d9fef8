/*
 * Builds a snapshot of the signed-in user: the uid from the account flow's current value, the
 * subscription status queried from PlusPay on every call, and an avatar URL cached across calls.
 * reset clears only the avatar cache, so the next call fetches the avatar again.
 */
package com.yandex.plus.pay.ui.core.internal.common

import account.AccountFlowHolder
import com.yandex.plus.core.account.uidOf
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.PlusPay
import uiproviders.AvatarProvider
import userstate.PlusPayUserState
import userstate.PlusPayUserStateProvider

internal class PlusPayUserStateProviderImpl(
    private val accountFlowHolder: AccountFlowHolder,
    private val avatarProvider: AvatarProvider,
    private val plusPay: PlusPay
) : PlusPayUserStateProvider {

    @Volatile
    private var cachedAvatar: String? = null

    override suspend fun getUserState(forced: Boolean): PlusPayUserState? {
        // With no signed-in uid, this returns null before any avatar or subscription lookup.
        val uid = uidOf(accountFlowHolder.stateFlow.value)?.toLong() ?: return null
        // The cached avatar is reused unless a refresh is forced.
        val avatarUrl = cachedAvatar
            ?.takeUnless { forced }
            ?: avatarProvider.getAvatarUrl()
        cachedAvatar = avatarUrl
        return PlusPayUserState(
            uid = uid,
            isPlusUser = plusPay.getSubscriptionStatus() == SubscriptionStatus.SUBSCRIPTION_PLUS,
            avatarUrl = avatarUrl
        )
    }

    override fun reset() {
        cachedAvatar = null
    }
}
