/*
 * Saves a set of uids under the uid supplied by uidProvider, then asks the lazily obtained push
 * subscription manager to update its subscription. An empty request stores an empty set. Otherwise
 * the stored set is the device's account uids that are not in the request.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.push.GreatAgainPushSubscriptionManager
import dagger.Lazy
import kotlinx.coroutines.runBlocking

internal class SetUidsForPushSubscriptionPerformer(
    private val uidsStorage: UidsStorage,
    private val uidProvider: UidProvider,
    private val accountsRetriever: AccountsRetriever,
    private val manager: Lazy<GreatAgainPushSubscriptionManager>
) {
    fun performMethod(method: PassportMethod.SetUidsForPushSubscription): Boolean = runBlocking {
        // Converting to a set collapses duplicate uids.
        val uids = method.uids.value.toSet()
        if (uids.isEmpty()) {
            uidsStorage.set(uidProvider.uid, uids)
            manager.get().updateSubscription()
        } else {
            // This lists the uids of every account currently on the device.
            val currentUids = accountsRetriever.retrieve().accounts.map { it.uid }
            // Device accounts missing from the request are stored. For example, accounts {1,2,3}
            // and request {2} store {1,3}. If no accounts are missing, the empty set is stored.
            val uidsToUnsubscribe = (currentUids - uids)
            uidsStorage.set(uidProvider.uid, uidsToUnsubscribe.toSet())
            // Lazy.get creates the manager on first use, so it is only built once a subscription
            // update is needed.
            manager.get().updateSubscription()
        }
        // The method always returns true when it completes; any exception propagates to the
        // caller.
        true
    }
}
