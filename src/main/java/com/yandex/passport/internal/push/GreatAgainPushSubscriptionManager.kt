package com.yandex.passport.internal.push

import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.methods.performer.UidProvider
import com.yandex.passport.internal.methods.performer.UidsStorage
import com.yandex.passport.internal.network.backend.requests.PushSubscribeRequest
import com.yandex.passport.internal.network.backend.requests.PushUnsubscribeRequest

/** Has the backend send the sign-in service's pushes to the device's accounts, except those the application keeps out. */
internal class GreatAgainPushSubscriptionManager(
    private val accountsRetriever: AccountsRetriever,
    private val uidsStorage: UidsStorage,
    private val uidProvider: UidProvider,
    private val pushSubscribeRequest: PushSubscribeRequest,
    private val pushUnsubscribeRequest: PushUnsubscribeRequest,
) {
    /** Subscribes each account of the device, or unsubscribes it when the calling application keeps it out; a refusal throws. */
    suspend fun updateSubscription() {
        val keptOut = uidsStorage.get(uidProvider.uid)
        for (account in accountsRetriever.retrieve().accounts) {
            if (account.uid in keptOut) {
                pushUnsubscribeRequest.execute(account.uid.environment, account.uid).getOrThrow()
            } else {
                pushSubscribeRequest.execute(PushSubscribeRequest.Params(account.uid.environment, account.masterToken)).getOrThrow()
            }
        }
    }
}
